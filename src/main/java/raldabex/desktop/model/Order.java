/*
 * Holds an order, with its client, invoice and items, and converts it to and from JSON. jsonParse
 * reads every field, turning nested references such as status, carrier method and income source
 * into plain ids, and its two-argument form can build an OrderView instead. toJson writes the
 * editable fields back in the same nested shape, but includes items only after setChangedItems has
 * been called. Problems are kept as one newline-joined string. Gross sums and net or VAT delivery
 * amounts are derived from the items and from deliveryCost and deliveryVat.
 */
package raldabex.desktop.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import raldabex.desktop.json.JsonArray;
import raldabex.desktop.json.JsonException;
import raldabex.desktop.json.JsonObject;
import raldabex.desktop.json.JsonWritable;
import raldabex.desktop.utils.BigDecimalUtils;
import raldabex.desktop.utils.DateUtils;

/**
 * Podstawowy model zamówienia bez własności GUI (nie JavaFX).
 * 
 * <p>
 * Posiada informację o kliencie, fakturze oraz pozycjach zamówienia.
 * 
 * <p>
 * Metoda {@link #sortSizes()} sortuje bok A, bok B oraz bok C przesyłki i
 * zwraca je w posortowanej tablicy.
 * 
 */
public class Order implements JsonWritable {

	/**
	 * Decides whether toJson includes the items array; setChangedItems sets it and nothing in this
	 * class resets it.
	 */
	private boolean changedItems = false;

	/**
	 * Zero for orders built with the public constructor; toJson omits "id" unless it is positive.
	 */
	private final long id;
	private final String uuid;
	private Date addDate, lastModDate;
	private boolean modifiedByUser;
	private Date orderDate;
	private String messageToSeller, comment, problem;
	private int orderStatusId;
	private BigDecimal deliveryCost, deliveryVat;
	private boolean cashOnDelivery;
	private OrderShippingMethod shippingMethod;
	private Integer carrierMethodId;
	private String billOfLading;
	/**
	 * Stored as short; the int setters narrow their argument.
	 */
	private short sizeA, sizeB, sizeC;
	private double weight;
	private int incomeSourceId;

	private List<OrderItem> items = new ArrayList<>();
	private OrderClientData clientData;
	private OrderInvoice invoiceData;

	/**
	 * A new order gets id 0, a null uuid, the current time as order date, empty client data and no
	 * invoice.
	 */
	public Order() {
		this(0, null);
	}

	Order(long id, String uuid) {
		this.id = id;
		this.uuid = uuid;
		messageToSeller = "";
		comment = "";
		deliveryCost = BigDecimal.ZERO;
		deliveryVat = BigDecimal.ZERO;
		orderDate = new Date();
		sizeA = 0;
		sizeB = 0;
		sizeC = 0;
		weight = 0;
		clientData = new OrderClientData();
	}

	public long getId() {
		return id;
	}

	public String getUuid() {
		return uuid;
	}

	public Date getAddDate() {
		return addDate;
	}

	public Optional<Date> getLastModDate() {
		return Optional.ofNullable(lastModDate);
	}

	public boolean isModifiedByUser() {
		return modifiedByUser;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public String getMessageToSeller() {
		return messageToSeller;
	}

	public void setMessageToSeller(String messageToSeller) {
		this.messageToSeller = messageToSeller;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Optional<String> getProblem() {
		return Optional.ofNullable(problem);
	}

	public void setProblem(String problem) {
		this.problem = problem;
	}

	/**
	 * Appends on a new line, e.g. an existing "A" plus "B" becomes "A\nB"; the first problem is
	 * stored as is.
	 */
	public void addProblem(String problem) {
		if (this.problem == null) {
			setProblem(problem);
			return;
		}
		this.problem += "\n" + problem;
	}

	/**
	 * Splits the stored text on newlines and compares case-insensitively. For example, with "a\nb"
	 * stored, adding "B" returns false and changes nothing, while "c" is appended and returns
	 * true.
	 */
	public boolean addProblemIfNotExists(String problem) {
		if (this.problem == null) {
			setProblem(problem);
			return true;
		}
		String[] problems = this.problem.split("\n");
		for (String s : problems) {
			if (s.equalsIgnoreCase(problem)) {
				return false;
			}
		}
		addProblem(problem);
		return true;
	}

	public int getOrderStatusId() {
		return orderStatusId;
	}

	public void setOrderStatusId(int orderStatusId) {
		this.orderStatusId = orderStatusId;
	}

	public BigDecimal getDeliveryCost() {
		return deliveryCost;
	}

	public void setDeliveryCost(BigDecimal deliveryCost) {
		this.deliveryCost = deliveryCost;
	}

	public BigDecimal getDeliveryVat() {
		return deliveryVat;
	}

	public void setDeliveryVat(BigDecimal deliveryVat) {
		this.deliveryVat = deliveryVat;
	}

	public boolean isCashOnDelivery() {
		return cashOnDelivery;
	}

	public void setCashOnDelivery(boolean cashOnDelivery) {
		this.cashOnDelivery = cashOnDelivery;
	}

	public OrderShippingMethod getShippingMethod() {
		return shippingMethod;
	}

	public void setShippingMethod(OrderShippingMethod shippingMethod) {
		this.shippingMethod = shippingMethod;
	}

	public Optional<Integer> getCarrierMethodId() {
		return Optional.ofNullable(carrierMethodId);
	}

	public void setCarrierMethodId(Integer carrierMethodId) {
		this.carrierMethodId = carrierMethodId;
	}

	public Optional<String> getBillOfLading() {
		return Optional.ofNullable(billOfLading);
	}

	public void setBillOfLading(String billOfLading) {
		this.billOfLading = billOfLading;
	}

	public short getSizeA() {
		return sizeA;
	}

	public void setSizeA(short sizeA) {
		this.sizeA = sizeA;
	}

	/**
	 * The cast keeps only the low 16 bits, so a value above 32767 wraps, e.g. 40000 becomes
	 * -25536.
	 */
	public void setSizeA(int sizeA) {
		setSizeA((short) sizeA);
	}

	public short getSizeB() {
		return sizeB;
	}

	public void setSizeB(short sizeB) {
		this.sizeB = sizeB;
	}

	public void setSizeB(int sizeB) {
		setSizeB((short) sizeB);
	}

	public short getSizeC() {
		return sizeC;
	}

	public void setSizeC(short sizeC) {
		this.sizeC = sizeC;
	}

	public void setSizeC(int sizeC) {
		setSizeC((short) sizeC);
	}

	/**
	 * Returns the three sides in descending order. For example, A=10, B=30, C=20: comparing A and
	 * C gives [20, ?, 10], and B=30 exceeds 20, so the result is [30, 20, 10].
	 */
	public short[] sortSizes() {
		short[] sizes = new short[3];
		if (sizeA > sizeC) {
			sizes[0] = sizeA;
			sizes[2] = sizeC;
		} else {
			sizes[0] = sizeC;
			sizes[2] = sizeA;
		}
		if (sizeB > sizes[0]) {
			sizes[1] = sizes[0];
			sizes[0] = sizeB;
		} else if (sizeB > sizes[2]) {
			sizes[1] = sizeB;
		} else {
			sizes[1] = sizes[2];
			sizes[2] = sizeB;
		}
		return sizes;
	}

	public double getWeight() {
		return weight;
	}

	/**
	 * Multiplies by 1000 and truncates toward zero, e.g. 2.5 gives 2500.
	 */
	public int getWeightGramms() {
		return (int) (weight * 1000);
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public int getIncomeSourceId() {
		return incomeSourceId;
	}

	public void setIncomeSourceId(int incomeSourceId) {
		this.incomeSourceId = incomeSourceId;
	}

	/**
	 * Returns the live list; edits reach toJson only if setChangedItems is also called.
	 */
	public List<OrderItem> getItems() {
		return items;
	}

	public OrderClientData getClientData() {
		return clientData;
	}

	public Optional<OrderInvoice> getInvoiceData() {
		return Optional.ofNullable(invoiceData);
	}

	public void clearInvoiceData() {
		invoiceData = null;
	}

	public boolean hasInvoiceData() {
		return invoiceData != null;
	}

	/**
	 * Pobiera dane o fakturze z tego zamówienia. Jeśli klient miał jeszcze
	 * nie zaznaczoną fakturę, wówczas zostanie utworzony obiekt
	 * {@link OrderInvoice} i zaznaczona opcja {@link #hasInvoiceData()}.
	 * 
	 * @return Obiekt danych nt. faktury
	 */
	public OrderInvoice getOrCreateInvoiceData() {
		// Once created here, hasInvoiceData turns true, and toJson then writes an invoice object
		// instead of null.
		if (invoiceData == null) {
			invoiceData = new OrderInvoice();
		}
		return invoiceData;
	}

	/**
	 * Zwraca towar ({@link OrderItem}) z kodem {@code code} zamówienia
	 * 
	 * @param code
	 *            Kod towaru
	 * @return Obiekt {@link OrderItem} przedstawiający towar z kodem {@code code}
	 *         zamówienia lub pusty {@link Optional}, jeśli nie znaleziono
	 */
	public Optional<OrderItem> getOrderItemByCode(String code) {
		// Linear scan that returns the first item whose code matches case-insensitively.
		for (OrderItem orderItem : items) {
			if (orderItem.getCode().equalsIgnoreCase(code)) {
				return Optional.of(orderItem);
			}
		}
		return Optional.empty();
	}

	/**
	 * Pobiera sumę wszystkich pozycji zamówienia (bez kosztu dostawy).
	 * 
	 * @return Cena brutto wszystkich pozycji zamówienia
	 */
	public BigDecimal getItemsSumGross() {
		BigDecimal sum = BigDecimal.ZERO;
		for (OrderItem it : items) {
			sum = sum.add(it.getSumGross());
		}
		return sum;
	}

	/**
	 * Zwraca sumę brutto całego zamówienia (łącznie z kosztem dostawy).
	 * 
	 * <p>
	 * Nie zwraca {@code null}.
	 * 
	 * @return Cena brutto wszystkich pozycji zamówienia łącznie z kosztem dostawy
	 */
	public BigDecimal getSumGross() {
		// Adds the delivery cost to the items' gross sum.
		return getItemsSumGross().add(getDeliveryCost());
	}

	/**
	 * Zwraca cenę netto kosztu wysyłyki
	 * 
	 * @return Cena netto kosztu wysyłyki
	 */
	public BigDecimal getDeliveryCostNet() {
		// Net amount = cost / (1 + vat/100). For example, cost 12.30 at VAT 23 divides by 1.23,
		// giving 10.00 subject to the rounding in BigDecimalUtils.divide.
		BigDecimal vatVal = deliveryVat.divide(BigDecimalUtils.N_100);
		vatVal = vatVal.add(BigDecimal.ONE);
		return BigDecimalUtils.divide(deliveryCost, vatVal);
	}

	/**
	 * Zwraca kwotę podatku VAT kosztu wysyłyki
	 * 
	 * @return Kwota VAT kosztu wysyłyki
	 */
	public BigDecimal getDeliveryCostVat() {
		// VAT is whatever remains after the net amount, e.g. 12.30 - 10.00 = 2.30.
		return deliveryCost.subtract(getDeliveryCostNet());
	}

	/**
	 * Ile jest wszystkich towarów (pozycji z ilościami) w zamówieniu
	 * 
	 * @return Podana wartośc
	 */
	public int getAllItemsCount() {
		// Sums quantities rather than lines, e.g. two lines with quantities 2 and 3 give 5.
		int ret = 0;
		for (OrderItem it : items) {
			ret += it.getQuantity();
		}
		return ret;
	}

	/**
	 * Informuje, że zmieniono pozycje zamówienia, i należy je dołączyć do
	 * JSON-a w {@link #toJson()}.
	 */
	public void setChangedItems() {
		changedItems = true;
	}

	@Override
	public JsonObject toJson() throws JsonException {
		JsonObject json = new JsonObject();
		// New orders with id 0 are sent without an "id" key.
		if (id > 0) {
			json.put("id", id);
		}
		json.put("orderDate", DateUtils.dateTimeToString(orderDate));
		json.put("messageToSeller", messageToSeller);
		json.put("comment", comment);
		json.put("problem", problem);

		// Status is written as a nested object holding only the id, matching the shape jsonParse
		// reads.
		JsonObject jOrderStatus = new JsonObject();
		jOrderStatus.put("id", orderStatusId);
		json.put("orderStatus", jOrderStatus);

		json.put("deliveryCost", deliveryCost);
		json.put("deliveryVat", deliveryVat);
		json.put("cashOnDelivery", cashOnDelivery);
		json.put("shippingMethod", shippingMethod);
		// An unset carrier method is written as an explicit null rather than being left out.
		if (carrierMethodId == null) {
			json.put("carrierMethod", null);
		} else {
			JsonObject jCarrMethod = new JsonObject();
			jCarrMethod.put("id", carrierMethodId);
			json.put("carrierMethod", jCarrMethod);
		}
		json.put("billOfLading", billOfLading);
		json.put("sizeA", sizeA);
		json.put("sizeB", sizeB);
		json.put("sizeC", sizeC);
		json.put("weight", weight);

		JsonObject jIncomeSrc = new JsonObject();
		jIncomeSrc.put("id", incomeSourceId);
		json.put("incomeSource", jIncomeSrc);

		json.put("clientData", clientData.toJson());

		// Without an invoice, "invoice" is written as null; jsonParse reads that back as no
		// invoice.
		if (hasInvoiceData()) {
			json.put("invoice", invoiceData.toJson());
		} else {
			json.put("invoice", null);
		}

		// Items are sent only when flagged as changed; otherwise the "items" key is absent.
		if (changedItems) {
			JsonArray arrItems = new JsonArray();
			for (OrderItem item : items) {
				arrItems.put(item.toJson());
			}
			json.put("items", arrItems);
		}

		return json;
	}

	/* ======================== FABRYKI ======================== */

	public static Order jsonParse(JsonObject json) throws JsonException {
		return jsonParse(json, false);
	}

	/**
	 * Tworzy zamówienie z obiektu JSON-a; przy {@code isOrderView} tworzony jest
	 * obiekt {@link OrderView}.
	 * 
	 * @param json
	 *            Obiekt JSON-a z bazy
	 * 
	 * @param isOrderView
	 *            Czy tworzona jest wersja {@link OrderView}
	 * 
	 * @return Obiekt zamówienia
	 */
	static Order jsonParse(JsonObject json, boolean isOrderView) throws JsonException {
		// isOrderView chooses the OrderView subclass; all fields below are filled the same way for
		// both.
		Order o;
		if (isOrderView) {
			o = new OrderView(json.getLong("id"), json.getString("uuid"));
		} else {
			o = new Order(json.getLong("id"), json.getString("uuid"));
		}
		// addDate is read unconditionally, while lastModDate may be null.
		o.addDate = DateUtils.parseAnyDateTime(json.getString("addDate"));
		if (json.isNull("lastModDate")) {
			o.lastModDate = null;
		} else {
			o.lastModDate = DateUtils.parseAnyDateTime(json.getString("lastModDate"));
		}
		o.modifiedByUser = json.getBoolean("modifiedByUser");
		o.orderDate = DateUtils.parseAnyDateTime(json.getString("orderDate"));
		// messageToSeller and comment use the one-argument optString, whereas problem and
		// billOfLading get a null fallback so their Optional getters can be empty.
		o.messageToSeller = json.optString("messageToSeller");
		o.comment = json.optString("comment");
		o.problem = json.optString("problem", null);
		o.orderStatusId = json.getJsonObject("orderStatus").getInt("id");
		o.deliveryCost = json.getBigDecimal("deliveryCost");
		o.deliveryVat = json.getBigDecimal("deliveryVat");
		o.cashOnDelivery = json.getBoolean("cashOnDelivery");
		o.shippingMethod = json.getEnum(OrderShippingMethod.class, "shippingMethod");
		if (json.isNull("carrierMethod")) {
			o.carrierMethodId = null;
		} else {
			o.carrierMethodId = json.getJsonObject("carrierMethod").getInt("id");
		}
		o.billOfLading = json.optString("billOfLading", null);
		// Sizes arrive as ints and are narrowed to short by the int setters.
		o.setSizeA(json.getInt("sizeA"));
		o.setSizeB(json.getInt("sizeB"));
		o.setSizeC(json.getInt("sizeC"));
		o.setWeight(json.getDouble("weight"));
		o.incomeSourceId = json.getJsonObject("incomeSource").getInt("id");

		// Replaces the empty client data created by the constructor.
		o.clientData = OrderClientData.jsonParse(json.getJsonObject("clientData"));

		if (json.isNull("invoice")) {
			o.invoiceData = null;
		} else {
			o.invoiceData = OrderInvoice.jsonParse(json.getJsonObject("invoice"));
		}

		// Items are parsed only when the key is present; otherwise the list stays empty.
		if (json.has("items")) {
			JsonArray arrItems = json.getJsonArray("items");
			for (int i = 0; i < arrItems.length(); i++) {
				OrderItem oi = OrderItem.jsonParse(arrItems.getJsonObject(i));
				o.items.add(oi);
			}
		}

		return o;
	}

}
