// Stand-in for the shop backend, for local runs and tests (not the real server).
// Documents (bills of lading, invoices, labels, order barcodes, receipts as PDF), the barcode
// reader and the fiscalprinter / sbreceipt plugin endpoints.
package stubs.backend;

import static stubs.backend.BackendServer.fail;
import static stubs.backend.BackendServer.ids;
import static stubs.backend.BackendServer.obj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Normalizer;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.json.JSONArray;
import org.json.JSONObject;
import stubs.backend.BackendServer.ApiError;
import stubs.backend.BackendServer.Req;

final class BackendPrint {

    /** Printed on order barcodes and accepted by /orders/barcodes, followed by the order id. */
    static final String ORDER_CODE = "ORD-";
    private static final Logger PDFBOX_LOG = Logger.getLogger("org.apache.pdfbox");
    private static final PDFont F, FB;
    static {
        PDFBOX_LOG.setLevel(Level.SEVERE); // quiet font fallback warnings (fonts are only measured, not rendered)
        F = PDType1Font.HELVETICA;
        FB = PDType1Font.HELVETICA_BOLD;
    }
    private final BackendServer s;

    private BackendPrint(BackendServer s) { this.s = s; }

    static void register(BackendServer s) {
        BackendPrint p = new BackendPrint(s);
        s.route("/print/barcode/order", p::barcodes);
        s.route("/orders/print_bol", r -> p.bolOne(r.json()));
        s.route("/orders/print_bol_many", r -> p.many(r.json(), "bol"));
        s.route("/orders/print_invoice", r -> p.invoiceOne(r.json()));
        s.route("/orders/print_invoice_many", r -> p.many(r.json(), "invoice"));
        s.route("/orders/print_label_many", r -> p.many(r.json(), "label"));
        s.route("/orders/barcodes", p::scan);
        s.route("/plugin/sbreceipt/print_receipt", r -> p.receiptOne(r.json()));
        s.route("/plugin/sbreceipt/print_receipt_many", r -> p.many(r.json(), "receipt"));
        s.route("/plugin/sbreceipt/receipt_info_many", r -> p.info(r.json(), "sbReceiptData"));
        s.route("/plugin/fiscalprinter/receipt_info_many", r -> p.info(r.json(), "fiscalPrinterData"));
        s.route("/plugin/fiscalprinter/receipt", r -> {
            if (r.method.equals("GET")) return obj("canPrint", !s.order(r.qLong("orderId")).optBoolean("_fiscal"));
            JSONObject in = r.json(), o = s.order(in.getLong("orderId"));
            o.put("_fiscal", !in.optBoolean("reset"));
            return obj("orderId", o.getLong("id"), "receiptPrinted", o.getBoolean("_fiscal"));
        });
    }

    // ---------------------------------------------------------------- PDF

    /** One document: starts on a new page of the given size; lines starting with "!" are headings. */
    record Doc(PDRectangle size, List<String> lines) {}

    /** Renders the documents into one PDF, returned as single-line Base64. */
    static String pdf(List<Doc> docs) throws IOException {
        try (PDDocument d = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (Doc doc : docs) {
                float w = doc.size.getWidth(), m = w < 400 ? 16 : 40, y = 0;
                PDPageContentStream cs = null;
                for (String line : doc.lines) {
                    boolean h = line.startsWith("!");
                    float size = h ? (w < 400 ? 13 : 16) : (w < 400 ? 8 : 10);
                    if (cs == null || y < m + size * 1.5f) {
                        if (cs != null) cs.close();
                        PDPage page = new PDPage(doc.size);
                        d.addPage(page);
                        cs = new PDPageContentStream(d, page);
                        y = doc.size.getHeight() - m;
                    }
                    y -= size * 1.5f;
                    String t = safe(h ? line.substring(1) : line);
                    while (t.length() > 1 && (h ? FB : F).getStringWidth(t) / 1000 * size > w - 2 * m) t = t.substring(0, t.length() - 1);
                    cs.beginText();
                    cs.setFont(h ? FB : F, size);
                    cs.newLineAtOffset(m, y);
                    cs.showText(t);
                    cs.endText();
                }
                if (cs != null) cs.close();
            }
            d.save(out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        }
    }

    /** Replaces characters Helvetica (WinAnsi) cannot show: ł→l, ą→a, …, others → "?". */
    static String safe(String text) {
        StringBuilder b = new StringBuilder();
        for (char c : text.toCharArray()) {
            String t = c < ' ' ? " " : c == 'ł' ? "l" : c == 'Ł' ? "L" : String.valueOf(c);
            if (!encodable(t)) t = Normalizer.normalize(t, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
            b.append(encodable(t) ? t : "?");
        }
        return b.toString();
    }

    private static boolean encodable(String t) {
        try { F.encode(t); return !t.isEmpty(); } catch (Exception e) { return false; }
    }

    // ---------------------------------------------------------------- document texts

    private String money(Object v, String cur) {
        return new BigDecimal(v.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString().replace('.', ',') + " " + cur;
    }

    private List<String> recipient(JSONObject o) {
        JSONObject c = o.getJSONObject("clientData");
        List<String> l = new ArrayList<>(List.of("Odbiorca: " + join(c, ", ", "nameSurname", "companyName"),
                "  " + join(c, " ", "street", "buildNr"), "  " + join(c, " ", "postCode", "city") + ", " + c.getString("countryCode"),
                "  tel. " + c.getString("tel") + "   e-mail: " + c.getString("email")));
        if (o.getString("shippingMethod").equals("PICKUP_POINT")) l.add("Punkt odbioru: " + c.optString("pickupPoint"));
        return l;
    }

    /** The non-empty values of the given keys, joined. */
    private static String join(JSONObject o, String sep, String... keys) {
        List<String> l = new ArrayList<>();
        for (String k : keys) if (!o.optString(k).isBlank()) l.add(o.optString(k));
        return String.join(sep, l);
    }

    private String carrier(JSONObject o) {
        JSONObject[] cm = o.isNull("carrierMethod") ? null : s.method(BackendServer.refId(o, "carrierMethod"));
        return cm == null ? "odbiór osobisty" : cm[0].getString("name") + " - " + cm[1].getString("name") + " (" + cm[1].getString("subName") + ")";
    }

    /** Sale document (invoice or receipt) with lines, delivery and totals. */
    private Doc sale(JSONObject o, String title, List<String> buyer) {
        JSONObject org = s.data.getJSONObject("organization"), sum = BackendServer.summary(o);
        String cur = s.currency(o);
        List<String> l = new ArrayList<>(List.of("!" + title, "Data: " + LocalDate.now() + "    Zamówienie nr " + o.getLong("id"),
                "Sprzedawca: " + org.getString("name") + ", " + org.optString("address") + ", NIP " + org.optString("taxId")));
        l.addAll(buyer);
        l.add("");
        l.add("Lp.  Kod  Nazwa  -  ilość x cena brutto  (VAT)  =  wartość brutto");
        JSONArray it = o.getJSONArray("items");
        for (int i = 0; i < it.length(); i++) {
            JSONObject x = it.getJSONObject(i);
            int q = x.getInt("quantity");
            l.add((i + 1) + ".  " + x.getString("code") + "  " + x.getString("name") + "  -  " + q + " x " + money(x.get("price"), cur)
                    + "  (" + x.get("vat") + "%)  =  " + money(x.getBigDecimal("price").multiply(BigDecimal.valueOf(q)), cur));
        }
        if (o.getBigDecimal("deliveryCost").signum() > 0)
            l.add((it.length() + 1) + ".  Dostawa: " + carrier(o) + "  (" + o.get("deliveryVat") + "%)  =  " + money(o.get("deliveryCost"), cur));
        l.addAll(List.of("", "Razem netto: " + money(sum.get("sumNet"), cur) + "   VAT: " + money(sum.get("sumVat"), cur),
                "!Do zapłaty: " + money(sum.get("sumGross"), cur) + (o.getBoolean("cashOnDelivery") ? " (pobranie)" : "")));
        return new Doc(PDRectangle.A4, l);
    }

    private Doc invoiceDoc(JSONObject o) {
        JSONObject inv = o.getJSONObject("invoice");
        return sale(o, "Faktura VAT " + inv.getString("invoiceNumber"), List.of(
                "Nabywca: " + (inv.has("companyName") ? join(inv, ", NIP ", "companyName", "companyTaxId") : inv.optString("nameSurname")),
                "  " + join(inv, ", ", "address", "postCode") + " " + join(inv, ", ", "city", "countryCode")));
    }

    private Doc bolDoc(JSONObject o, JSONObject req) {
        boolean a6 = "A6".equals(req.optString("format")),
                big = Math.max(o.getInt("sizeA"), Math.max(o.getInt("sizeB"), o.getInt("sizeC"))) > 64 || o.getDouble("weight") > 25;
        List<String> l = new ArrayList<>(List.of("!List przewozowy " + o.getString("billOfLading"), "Przewoźnik: " + carrier(o),
                "Nadawca: " + join(s.data.getJSONObject("organization"), ", ", "name", "address")));
        l.addAll(recipient(o));
        l.add("Wymiary: " + o.get("sizeA") + " x " + o.get("sizeB") + " x " + o.get("sizeC") + " cm, waga: " + o.get("weight") + " kg"
                + (big ? " (gabaryt)" : ""));
        if (o.getBoolean("cashOnDelivery")) l.add("!Pobranie: " + money(BackendServer.summary(o).get("sumGross"), s.currency(o)));
        l.add("Zamówienie nr " + o.getLong("id"));
        return new Doc(a6 && !(big && "PRINT_A4".equals(req.optString("oversize"))) ? PDRectangle.A6 : PDRectangle.A4, l);
    }

    private Doc labelDoc(JSONObject o, JSONObject req) {
        List<String> l = new ArrayList<>(List.of("!Zamówienie nr " + o.getLong("id"), "Etykieta tymczasowa - " + carrier(o)));
        l.addAll(recipient(o));
        StringBuilder codes = new StringBuilder("Towary:");
        for (Object c : BackendServer.summary(o).getJSONArray("itemsCodes"))
            codes.append(" ").append(((JSONObject) c).get("quantity")).append("x ").append(((JSONObject) c).getString("code"));
        l.add(codes.toString());
        return new Doc("A6".equals(req.optString("format")) ? PDRectangle.A6 : PDRectangle.A4, l);
    }

    // ---------------------------------------------------------------- work done per order

    /** Books the parcel: assigns a bill of lading (carrier prefix + sequence) and marks it sent. */
    private JSONObject sendParcel(JSONObject o) {
        long id = o.getLong("id");
        JSONObject[] cm = o.isNull("carrierMethod") ? null : s.method(BackendServer.refId(o, "carrierMethod"));
        if (cm == null || o.getString("shippingMethod").equals("PERSONAL_PICKUP"))
            throw fail(400, "Zamówienie " + id + " nie ma przewoźnika (odbiór osobisty)");
        if (o.getString("shippingMethod").equals("PICKUP_POINT") && o.getJSONObject("clientData").optString("pickupPoint").isBlank())
            throw fail(400, "Zamówienie " + id + " nie ma punktu odbioru");
        JSONObject r = obj("billOfLading", o.optString("billOfLading"), "sent", true);
        if (o.optBoolean("_sent")) r.put("additionalInfo", "Przesyłka była już nadana: " + o.getString("billOfLading"));
        if (o.optString("billOfLading").isBlank()) {
            o.put("billOfLading", String.format("%s%09d", cm[0].optString("bolPrefix", "BL"), s.nextSeq("bol")));
            r.put("billOfLading", o.getString("billOfLading"));
        }
        o.put("_sent", true).put("lastModDate", BackendServer.now());
        return r;
    }

    private static void needEmail(JSONObject o) {
        if (o.getJSONObject("clientData").optString("email").isBlank())
            throw fail(400, "Zamówienie " + o.getLong("id") + " nie ma adresu e-mail klienta");
    }

    /** Issues the invoice number (once, in sequence); email=true records the e-mail as sent. */
    private String invoice(JSONObject o, boolean email) {
        if (o.isNull("invoice")) throw fail(400, "Zamówienie " + o.getLong("id") + " nie ma danych do faktury");
        JSONObject inv = o.getJSONObject("invoice");
        if (email) needEmail(o);
        if (!inv.has("invoiceNumber")) inv.put("invoiceNumber", "FV/" + s.nextSeq("invoice") + "/" + LocalDate.now().getYear());
        if (email) inv.put("invoiceMailSent", true);
        return inv.getString("invoiceNumber");
    }

    /** Issues the receipt number (once per order, in sequence); issuing again is an error, reprinting is not. */
    private String receipt(JSONObject o, boolean issueOnly, boolean email) {
        long id = o.getLong("id");
        JSONObject rc = o.optJSONObject("_receipt");
        if (rc != null && issueOnly) throw fail(400, "Zamówienie " + id + " ma już paragon " + rc.getString("number"));
        if (rc == null && o.getJSONArray("items").isEmpty()) throw fail(400, "Zamówienie " + id + " nie ma pozycji");
        if (email) needEmail(o);
        if (rc == null) o.put("_receipt", rc = obj("number", "PAR/" + s.nextSeq("receipt") + "/" + LocalDate.now().getYear(), "mailSent", false));
        if (email) rc.put("mailSent", true);
        return rc.getString("number");
    }

    private Doc receiptDoc(JSONObject o) {
        return sale(o, "Paragon " + o.getJSONObject("_receipt").getString("number"), List.of());
    }

    // ---------------------------------------------------------------- endpoints

    private Object barcodes(Req r) throws IOException {
        List<String> l = new ArrayList<>();
        for (long id : ids(r.json().getJSONArray("orderIds"))) {
            JSONObject c = s.order(id).getJSONObject("clientData");
            l.addAll(List.of("!" + ORDER_CODE + id, "Zamówienie " + id + ": " + c.getString("nameSurname") + ", " + c.getString("city"), ""));
        }
        if (l.isEmpty()) throw fail(400, "Nie wybrano zamówień");
        return obj("pdf", pdf(List.of(new Doc(PDRectangle.A4, l))));
    }

    private Object bolOne(JSONObject in) throws IOException {
        JSONObject o = s.order(in.getLong("orderId")), r = sendParcel(o);
        return in.optBoolean("noPrint") ? r : r.put("pdf", pdf(List.of(bolDoc(o, in))));
    }

    private Object invoiceOne(JSONObject in) throws IOException {
        JSONObject o = s.order(in.getLong("orderId")), r = obj("invoiceNumber", invoice(o, in.optBoolean("email")));
        return in.optBoolean("noPrint") ? r : r.put("pdf", pdf(List.of(invoiceDoc(o))));
    }

    private Object receiptOne(JSONObject in) throws IOException {
        boolean noPrint = in.optBoolean("noPrint"), email = in.optBoolean("email");
        JSONObject o = s.order(in.getLong("orderId")), r = obj("receiptNumber", receipt(o, noPrint && !email, email));
        return noPrint ? r : r.put("pdf", pdf(List.of(receiptDoc(o))));
    }

    /** The ok/err/notFound(/skipped) batch calls; kind = bol | invoice | label | receipt. */
    private Object many(JSONObject in, String kind) throws IOException {
        boolean noPrint = in.optBoolean("noPrint");
        JSONArray ok = new JSONArray(), err = new JSONArray(), notFound = new JSONArray(), skipped = new JSONArray();
        List<Doc> docs = new ArrayList<>();
        for (long id : ids(in.getJSONArray("ids"))) {
            JSONObject o = s.orders.get(id);
            if (o == null) { notFound.put(id); continue; }
            if (kind.equals("invoice") && o.isNull("invoice")) { skipped.put(id); continue; }
            try {
                switch (kind) {
                    case "bol":
                        JSONObject b = sendParcel(o).put("id", id);
                        ok.put(b.has("additionalInfo") ? b : b.put("additionalInfo", "List przewozowy " + b.getString("billOfLading")));
                        docs.add(bolDoc(o, in));
                        break;
                    case "invoice": ok.put(obj("id", id, "invoiceNumber", invoice(o, false))); docs.add(invoiceDoc(o)); break;
                    case "receipt": ok.put(obj("id", id, "receiptNumber", receipt(o, noPrint, false))); docs.add(receiptDoc(o)); break;
                    default:
                        if (o.getJSONObject("clientData").getString("nameSurname").isBlank()) throw fail(400, "Brak danych odbiorcy");
                        ok.put(obj("id", id)); docs.add(labelDoc(o, in));
                }
            } catch (ApiError e) {
                err.put(obj("id", id, "reason", e.getMessage()));
            }
        }
        JSONObject r = obj("ok", ok, "err", err, "notFound", notFound);
        if (kind.equals("invoice")) r.put("skipped", skipped);
        if (docs.isEmpty()) docs.add(new Doc(PDRectangle.A4, List.of("!Brak dokumentów", "Żadne z wybranych zamówień nie dało dokumentu.")));
        return noPrint && !kind.equals("label") ? r : r.put("pdf", pdf(docs));
    }

    private Object info(JSONObject in, String key) {
        JSONArray a = new JSONArray();
        for (long id : ids(in.getJSONArray("orderIds"))) {
            JSONObject o = s.orders.get(id), rc = o == null ? null : o.optJSONObject("_receipt");
            if (o == null) continue;
            a.put(key.startsWith("fiscal") ? obj("orderId", id, "receiptPrinted", o.optBoolean("_fiscal"))
                    : obj("orderId", id, "receiptNumber", rc == null ? null : rc.getString("number"),
                            "receiptMailSent", rc != null && rc.getBoolean("mailSent")));
        }
        return obj(key, a);
    }

    /**
     * Barcode reader. "ORD-<id>" selects an order; an action code (data.barcodeActions) applies to
     * the client's current order, or without one is kept in the token's session and applied to the
     * next scanned order. Unknown codes give an error reply.
     */
    private Object scan(Req r) {
        JSONObject in = r.json(), act = null;
        String code = in.getString("barcode").trim().toUpperCase();
        for (Object a : s.data.getJSONArray("barcodeActions")) if (((JSONObject) a).getString("code").equals(code)) act = (JSONObject) a;
        if (code.startsWith(ORDER_CODE)) {
            long id;
            try {
                id = Long.parseLong(code.substring(ORDER_CODE.length()));
            } catch (NumberFormatException e) {
                throw fail(400, "Błędny kod zamówienia: " + code);
            }
            s.order(id);
            JSONObject pending = (JSONObject) r.session.remove("_scan");
            return pending == null ? reply(id, "ORDER", code, "Wybrano zamówienie " + id, null) : apply(pending, id, code);
        }
        if (act == null) throw fail(404, "Nieznany kod kreskowy: " + code);
        if (act.getString("clientAction").equals("CLEAR")) {
            r.session.remove("_scan");
            return reply(null, "CLEAR", code, act.getString("desc"), "CLEAR");
        }
        if (!in.isNull("orderId")) return apply(act, s.order(in.getLong("orderId")).getLong("id"), code);
        r.session.put("_scan", act);
        return reply(null, "ACTION", code, act.getString("desc") + ": zeskanuj kod zamówienia", "CLEAR");
    }

    private JSONObject apply(JSONObject act, long id, String code) {
        return reply(id, act.getString("clientAction"), code, act.getString("desc") + " - zamówienie " + id, act.getString("clientAction"));
    }

    private static JSONObject reply(Long id, String type, String code, String desc, String clientAction) {
        return obj("orderId", id == null ? JSONObject.NULL : id, "date", BackendServer.now(), "actionType", type,
                "actionBarcode", code, "actionDesc", desc, "clientAction", clientAction);
    }
}
