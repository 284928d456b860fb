package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/** The stand-in server's files: an invoice's PDF, the apk stand-in, and multipart upload parsing. */
final class Documents {
	/** What one upload.do request carried. */
	static final class Upload { final Map<String, String> fields = new LinkedHashMap<>(); String formName; byte[] bytes; }

	private Documents() {
	}

	/**
	 * A one-page PDF 1.4 naming the invoice's number, code, total, buyer and seller in Helvetica. The
	 * page text is ASCII (other characters are written as \\uXXXX); the buyer's name is also the
	 * document /Title, as UTF-16BE hex with a BOM, so a non-ASCII name survives as it is.
	 */
	static byte[] invoicePdf(Store.Invoice invoice) {
		JSONObject i = invoice.f;
		String buyer = i.optString("ghdwmc");
		List<String> lines = List.of("Electronic VAT invoice (stub e-invoice server)",
				"Invoice number (fphm): " + i.optString("fphm"),
				"Invoice code (fpdm): " + i.optString("fpdm"),
				"Issued (kprq kpsj): " + i.optString("kprq") + " " + i.optString("kpsj"),
				"Buyer (ghdwmc): " + buyer,
				"Seller (xhdwmc): " + i.optString("companyname") + "  " + i.optString("xhdwsbh"),
				"Goods (zyspmc): " + i.optString("zyspmc"),
				"Total (jshj): " + i.optString("jshj"),
				"Check code (jym): " + i.optString("jym") + "  Status (fpzt): " + i.optString("fpzt"));
		StringBuilder text = new StringBuilder("BT\n/F1 12 Tf\n16 TL\n50 790 Td\n");
		for (String line : lines) text.append('(').append(pdfString(line)).append(") Tj T*\n");
		text.append("ET\n");
		StringBuilder title = new StringBuilder("FEFF");
		for (char c : buyer.toCharArray()) title.append(String.format("%04X", (int) c));
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "endstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
				"<< /Title <" + title + "> /Subject (" + i.optString("fpdm") + " " + i.optString("fphm") + ") /Producer (stubserver) >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<>();
		for (int k = 0; k < objects.length; k++) {
			offsets.add(pdf.length());
			pdf.append(k + 1).append(" 0 obj\n").append(objects[k]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R /Info 6 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		// Everything above is ASCII, so character offsets are byte offsets.
		return pdf.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** Text for a PDF literal string: \, ( and ) escaped, non-ASCII written as \\uXXXX. */
	private static String pdfString(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '\\' || c == '(' || c == ')') sb.append('\\').append(c);
			else if (c >= 0x20 && c < 0x7f) sb.append(c);
			else sb.append(String.format("\\\\u%04X", (int) c));
		}
		return sb.toString();
	}

	/** No real apk exists here: a zip holding one text entry stands in for it. */
	static byte[] apk(String versionName, int versionCode) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write(("Stand-in for dzfp.apk " + versionName + " (versionCode " + versionCode
					+ "), served by the stub e-invoice server. Not an installable package.\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	/**
	 * Parses a multipart/form-data body (as commons-httpclient's MultipartRequestEntity sends it):
	 * text parts become fields, a part with a filename becomes the file. Null when it is malformed.
	 */
	static Upload parseMultipart(String contentType, byte[] body) {
		String boundary = headerParam(contentType, "boundary");
		if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || boundary == null) {
			return null;
		}
		byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, first, 0);
		if (pos < 0) return null;
		pos += first.length;
		Upload upload = new Upload();
		while (!(pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-')) {
			int headerEnd = indexOf(body, blankLine, pos); // pos is at the CRLF ending the boundary line
			if (headerEnd < 0) return null;
			String headers = new String(body, pos, headerEnd - pos, StandardCharsets.ISO_8859_1);
			int start = headerEnd + blankLine.length;
			int end = indexOf(body, next, start);
			if (end < 0) return null;
			byte[] data = Arrays.copyOfRange(body, start, end);
			String disposition = null, partType = null;
			for (String line : headers.split("\r\n")) {
				int colon = line.indexOf(':');
				if (colon < 0) continue;
				String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
				if (name.equals("content-disposition")) disposition = line.substring(colon + 1).trim();
				if (name.equals("content-type")) partType = line.substring(colon + 1).trim();
			}
			String field = headerParam(disposition, "name"), fileName = headerParam(disposition, "filename");
			if (fileName != null) {
				upload.formName = field;
				upload.bytes = data;
			} else if (field != null) {
				String charset = headerParam(partType, "charset");
				upload.fields.put(field, new String(data, charset != null && Charset.isSupported(charset)
						? Charset.forName(charset) : StandardCharsets.UTF_8));
			}
			pos = end + next.length;
		}
		return upload;
	}

	/** A parameter of a header value such as {@code form-data; name="key"}, unquoted; null when absent. */
	private static String headerParam(String header, String key) {
		if (header == null) return null;
		for (String part : header.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(key)) {
				String value = part.substring(eq + 1).trim();
				return value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"") ? value.substring(1, value.length() - 1) : value;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int k = Math.max(from, 0); k <= data.length - pattern.length; k++) {
			for (int j = 0; j < pattern.length; j++) if (data[k + j] != pattern[j]) continue outer;
			return k;
		}
		return -1;
	}
}
