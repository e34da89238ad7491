/*
 * Application object holding session state shared by the screens: the current store, user, sales,
 * hold, partner, sales order, actions, pay methods and price lists, plus receipt and printer
 * options. onCreate builds the date-time format, reads the master IP, creates the POS settings
 * singleton with the device id and starts the Volley queue. It then builds a Gson for @Expose
 * fields with custom Date handling and loads the printer and receipt preferences. setConfiguration
 * installs the currency, sales policy and money and quantity formats that parseMoney,
 * parseQuantity and list adapters rely on, so it must run before those formats are used.
 */
package com.rallalin.ireapassistant;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rallalin.ireapassistant.net.DateDeserializer;
import com.rallalin.ireapassistant.net.DateSerializer;

import com.rallalin.ireapassistant.model.Action;
import com.rallalin.ireapassistant.model.Configuration;
import com.rallalin.ireapassistant.model.Hold;
import com.rallalin.ireapassistant.model.Partner;
import com.rallalin.ireapassistant.model.PayMethod;
import com.rallalin.ireapassistant.model.PriceList;
import com.rallalin.ireapassistant.model.Sales;
import com.rallalin.ireapassistant.model.SalesOrder;
import com.rallalin.ireapassistant.model.Store;
import com.rallalin.ireapassistant.model.User;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class iReapAssistant extends MultiDexApplication {

	/**
	 * Starts as the time the application object was created until setDate replaces it.
	 */
	private Date date = new Date();
	private String keyMasterIp;
	private List<User> users;
	private Store store;
	private User user;
	private Sales sales, lastSales;
	private Hold hold, lastHold;
	private Partner partner;
	private SalesOrder salesOrder;
	/**
	 * Actions granted to the session and checked by hasAction; null until setActions runs.
	 */
	private List<Action> actions;
	/**
	 * Pay methods and price lists start as empty lists, so they can be iterated before the server
	 * supplies them; their setters replace the list reference.
	 */
	private List<PayMethod> payMethods = new ArrayList<PayMethod>();
	private List<PriceList> priceLists = new ArrayList<PriceList>();
	/**
	 * Holds "IDR" until setConfiguration supplies the store currency.
	 */
	private String currency = "IDR";
	private PayMethod defaultPayMethod;
	private PayMethod selectedPayMethod;
	private boolean ready = false;
	/**
	 * Both number formats are null until setConfiguration or their setters run.
	 */
	private DecimalFormat moneyFormat;
	private DecimalFormat quantityFormat;
	public String reference;
	/**
	 * Null until onCreate assigns it.
	 */
	private SimpleDateFormat dateTimeFormat;
	private String salesPolicy = "Allow";
	private String priceMode = "Standard";
	private String printerAddress;
	private String printerModel;
	private String printerBtName, printerBtAddress;
	/**
	 * Built in onCreate and null before then.
	 */
	private Gson gson; // JSON parser
	private boolean useBluetoothPrinter = false;
	private boolean offlineMode = false;
	private String receiptTitle = "", receiptFooter = "";
	public String getSearchText() {
		return searchText;
	}
	private String searchText = "";
	private boolean printItemCode = true;
	private boolean printStoreTax = false;
	private boolean printStoreAddress = false;
	private boolean printNote = false;
	private boolean printCustomerAddress = false;
	private boolean printLogo = false;

	public void setTeamCount(int teamCount) {
		this.teamCount = teamCount;
	}

	/**
	 * Mirrors the numOfTeam value that loadPreferences also gives to PosSettings.
	 */
	private int teamCount;
	private String description = "", storeName, storeAddress = "", storeCity = "", storeState = "", storeCountry = "", storePhone = "";
	/**
	 * Date-only pattern. Like dateTimeFormat, this SimpleDateFormat is one shared instance with
	 * mutable state, so it should be used from one thread at a time.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private boolean printSalesTeam = false, printedDate = false;

	/**
	 * Reads printer and receipt options from the default shared preferences, using a fixed default
	 * for each absent key. A key that is present keeps its stored value, even an empty string.
	 */
	public void loadPreferences()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs.contains("printerAddress") == true)
		{
			setPrinterAddress(prefs.getString("printerAddress", "0.0.0.0"));
		}
		else
			setPrinterAddress("0.0.0.0");
		if (prefs.contains("printerModel") == true)
		{
			setPrinterModel(prefs.getString("printerModel", "NONE"));
		}
		else
			setPrinterModel("NONE");
		if (prefs.contains("printerBTName") == true)
		{
			setPrinterBtName(prefs.getString("printerBTName", "T9 BT Printer"));
		}
		else
			setPrinterBtName("T9 BT Printer");
		if (prefs.contains("printerBTAddress") == true)
		{
			setPrinterBtAddress(prefs.getString("printerBTAddress", ""));
		}
		else
			setPrinterBtAddress("");
		if (prefs.contains("receiptTitle") == true)
		{
			setReceiptTitle(prefs.getString("receiptTitle", ""));
		}
		else
			setReceiptTitle("");
		// The footer default comes from a string resource, so it follows the device language; a
		// stored footer, even empty, takes precedence.
		String defReceiptFooter = getString(R.string.text_receipt_powered);
		if (prefs.contains("receiptFooter") == true)
		{
			setReceiptFooter(prefs.getString("receiptFooter", ""));
		}
		else
			setReceiptFooter(defReceiptFooter);
		if (prefs.contains("printItemCode"))
		{
			setPrintItemCode(prefs.getBoolean("printItemCode", true));
		}
		else
			setPrintItemCode(true);

		if (prefs.contains("printStoreTax"))
		{
			setPrintStoreTax(prefs.getBoolean("printStoreTax", false));
		}
		else
			setPrintStoreTax(false);

		if (prefs.contains("printStoreAddress"))
			setPrintStoreAddress(prefs.getBoolean("printStoreAddress", false));
		else
			setPrintStoreAddress(false);

		if (prefs.contains("printNote"))
			setPrintNote(prefs.getBoolean("printNote", false));
		else
			setPrintNote(false);

		if (prefs.contains("printLogo"))
			setPrintLogo(prefs.getBoolean("printLogo", false));
		else
			setPrintLogo(false);

		if (prefs.contains("printCustomerAddress"))
			setPrintCustomerAddress(prefs.getBoolean("printCustomerAddress", false));
		else
			setPrintCustomerAddress(false);

		// numOfTeam is stored as a string. getString throws ClassCastException if the key holds
		// another type, and non-numeric text throws NumberFormatException. Both leave the count at
		// 0: "3" gives 3, "abc" gives 0.
		int numOfTeam = 0;
		try {
			numOfTeam = Integer.parseInt(prefs.getString("numOfTeam", "0"));
		}
		catch (ClassCastException e)
		{
			Log.e(iReapAssistant.class.getName(), "casting error");
		}
		catch (NumberFormatException e)
		{
			Log.e(iReapAssistant.class.getName(), "parse error");
		}
		// Requires PosSettings.init to have run, or getInstance returns null; onCreate calls init
		// before loadPreferences.
		PosSettings.getInstance().setNumOfTeam(numOfTeam);
		setTeamCount(numOfTeam);

		if (prefs.contains("printSalesTeam"))
			setPrintSalesTeam(prefs.getBoolean("printSalesTeam", false));
		else
			setPrintSalesTeam(false);

		if (prefs.contains("printedDate"))
			setPrintedDate(prefs.getBoolean("printedDate", false));
		else
			setPrintedDate(false);
	}
	public Date getDate() {
		return date;
	}
	public Sales getLastSales() {
		return lastSales;
	}
	public String getStoreCity() {
		return storeCity;
	}
	public String getStoreCountry() {
		return storeCountry;
	}
	public String getStoreName() {
		return storeName;
	}
	public String getStorePhone() {
		return storePhone;
	}
	public String getStoreState() {
		return storeState;
	}
	public String getStoreAddress() {
		return storeAddress;
	}
	public String getDescription() {
		return description;
	}
	public List<User> getUsers() {
		return users;
	}
	public boolean isReady() {
		return ready;
	}
	public boolean isPrintCustomerAddress() {
		return printCustomerAddress;
	}
	public boolean isPrintItemCode() {
		return printItemCode;
	}
	public boolean isPrintLogo() {
		return printLogo;
	}
	public boolean isPrintNote() {
		return printNote;
	}
	public boolean isPrintSalesTeam() {
		return printSalesTeam;
	}
	public boolean isPrintStoreAddress() {
		return printStoreAddress;
	}
	public boolean isPrintStoreTax() {
		return printStoreTax;
	}
	public boolean isPrintedDate() {
		return printedDate;
	}
	public boolean isUseBluetoothPrinter() {
		return useBluetoothPrinter;
	}
	public boolean isOfflineMode() { return offlineMode; }
	/**
	 * Copies the store's name and address parts into cached fields read by the getters. A null
	 * store clears only the reference, and the cached strings keep their previous values.
	 */
	public void setStore(Store store) {
		this.store = store;
		if (store != null)
		{
			storeName = store.getName();
			storeAddress = store.getAddress();
			storeCity = store.getCity();
			storeState = store.getState();
			storeCountry = store.getCountry();
			storePhone = store.getPhone();
		}
	}
	public void setQuantityFormat(DecimalFormat quantityFormat) {
		this.quantityFormat = quantityFormat;
	}
	public void setPriceMode(String priceMode) {
		this.priceMode = priceMode;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public void setKeyMasterIp(String keyMasterIp) {
		this.keyMasterIp = keyMasterIp;
	}

	public void setSalesPolicy(String salesPolicy) {
		this.salesPolicy = salesPolicy;
	}
	public void setPrinterAddress(String printerAddress) {
		this.printerAddress = printerAddress;
	}
	public SimpleDateFormat getDateFormat() {
		return dateFormat;
	}
	public SimpleDateFormat getDateTimeFormat() {
		return dateTimeFormat;
	}
	public Gson getGson() {
		return gson;
	}
	public void setOfflineMode(boolean offlineMode) { this.offlineMode = offlineMode; }
	public Store getStore() {
		return store;
	}
	public User getCurrentUser() {
		return user;
	}
	public String getKeyMasterIp()
	{
		return keyMasterIp;
	}
	public DecimalFormat getMoneyFormat() {
		return moneyFormat;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key yields an empty master IP.
		keyMasterIp = preferences.getString("KeyMasterIP", "");
		// init must come before the getInstance call below and the one in loadPreferences.
		PosSettings.init();
		// Any failure reading the Android ID is swallowed, leaving the device id null.
		try {
			PosSettings.getInstance().setDeviceId(
					Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)
			);
		}
		catch (Exception e) { }
		// The application itself is the context the queue is created with.
		VolleyManager.init(this);

		// initialize json parser with custom deserializer and serializer
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Fields without @Expose are skipped in both reading and writing.
		gsonBuilder.excludeFieldsWithoutExposeAnnotation();
		// Date values go through the custom deserializer and serializer, both given this
		// application.
		gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer(this));
		gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer(this));
		gson = gsonBuilder.create();
		// Runs last, once PosSettings exists and Gson is built.
		loadPreferences();
	}

	public String getSalesPolicy() {
		return salesPolicy;
	}

	public Hold getHold() {
		return hold;
	}


	public Partner getPartner() {
		return partner;
	}
	/**
	 * Linear scan of the granted actions that returns true at the first id match. setActions must
	 * have been called first, since the loop reads the list directly.
	 */
	public boolean hasAction(int actionId)
	{
		for (Action a : actions)
		{
			if (a.getId() == actionId)
				return true;
		}
		return false;
	}
	public PayMethod getDefaultPayMethod() {
		return defaultPayMethod;
	}
	public PayMethod getSelectedPayMethod() {
		return selectedPayMethod;
	}
	public List<PayMethod> getPayMethods() {
		return payMethods;
	}
	public String getPrinterAddress() {
		return printerAddress;
	}
	public String getPrinterBtAddress() {
		return printerBtAddress;
	}
	public String getPrinterBtName() {
		return printerBtName;
	}
	public String getPrinterModel()
	{
		return printerModel;
	}

	public DecimalFormat getQuantityFormat() {
		return quantityFormat;
	}
	public String getReference() {
		return reference;
	}
	public String getReceiptFooter() {
		return receiptFooter;
	}
	public String getReceiptTitle() {
		return receiptTitle;
	}
	public String getCurrency() {
		return currency;
	}
	public void setPrintItemCode(boolean printItemCode) {
		this.printItemCode = printItemCode;
	}
	public void setPrintLogo(boolean printLogo) {
		this.printLogo = printLogo;
	}
	public void setPrintNote(boolean printNote) {
		this.printNote = printNote;
	}
	public Sales getSales() {
		return sales;
	}
	public void setPrintStoreAddress(boolean printStoreAddress) {
		this.printStoreAddress = printStoreAddress;
	}
	public void setPrinterBtAddress(String printerBtAddress) {
		this.printerBtAddress = printerBtAddress;
	}
	public void setPrinterBtName(String printerBtName) {
		this.printerBtName = printerBtName;
	}
	public void setUseBluetoothPrinter(boolean useBluetoothPrinter) {
		this.useBluetoothPrinter = useBluetoothPrinter;
	}
	public Hold getLastHold() {
		return lastHold;
	}
	public void setReceiptFooter(String receiptFooter) {
		this.receiptFooter = receiptFooter;
	}
	public void setReceiptTitle(String receiptTitle) {
		this.receiptTitle = receiptTitle;
	}
	public void setLastSales(Sales lastSales) {
		this.lastSales = lastSales;
	}
	public void setPrintSalesTeam(boolean printSalesTeam) {
		this.printSalesTeam = printSalesTeam;
	}
	public List<PriceList> getPriceLists() {
		return priceLists;
	}
	public void setPrintStoreTax(boolean printStoreTax) {
		this.printStoreTax = printStoreTax;
	}
	public void setPrintedDate(boolean printedDate) {
		this.printedDate = printedDate;
	}
	public void setPrinterModel(String printerModel) {
		this.printerModel = printerModel;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	public void setLastHold(Hold lastHold) {
		this.lastHold = lastHold;
	}
	public void setPayMethods(List<PayMethod> payMethods) {
		this.payMethods = payMethods;
	}
	public void setUsers(List<User> users) {
		this.users = users;
	}
	public void setPrintCustomerAddress(boolean printCustomerAddress) {
		this.printCustomerAddress = printCustomerAddress;
	}
	/**
	 * Parses with the configured quantity format first, which accepts grouping separators; in a
	 * locale with comma grouping, "1,234.5" becomes 1234.5. DecimalFormat stops at the first
	 * character it cannot use, so "12abc" yields 12. Only on ParseException does it retry with
	 * Double.parseDouble. An empty string fails both and ends in the thrown Exception. The
	 * quantity format must be set beforehand.
	 */
	public double parseQuantity(String numberText) throws Exception
	{
		try {
			return getQuantityFormat().parse(numberText).doubleValue();
		} catch (ParseException e) {
			Log.e(iReapAssistant.class.getName(), "double parse error: " + numberText);
			try {
				return Double.parseDouble(numberText);
			} catch (NumberFormatException e2) {
				Log.e(iReapAssistant.class.getName(), "local double parse error: " + numberText);
			}
		}
		// Reached only when both parse attempts have failed.
		throw new Exception("Failed parsing text to quantity, text: " + numberText);
	}
	/** Takes the store's configuration: currency, the number formats and scales, and the stock policy. */
	public void setConfiguration(Configuration config) {
		// The currency replaces the "IDR" default.
		setCurrency(config.getCurrency());
		setSalesPolicy(config.getNegativeStock());
		// Money scale comes from the amount decimal count and quantity scale from the quantity
		// decimal count; a count of 2 prints 1234.5 as "1,234.50".
		setMoneyFormat(decimalFormat(config.getAmountDecimalNum()));
		setQuantityFormat(decimalFormat(config.getQuantityDecimalNum()));
		// The negative-stock policy is copied into PosSettings too, so both holders carry the same
		// value.
		PosSettings.getInstance().setSalesPolicy(config.getNegativeStock());
		PosSettings.getInstance().setLowStockThreshold(config.getAmountDecimalNum());
		PosSettings.getInstance().setMaxItemCount(config.getQuantityDecimalNum());
	}
	/**
	 * Pattern #,##0 groups thousands and keeps at least one integer digit. Setting both fraction
	 * bounds to decimals makes every value print with exactly that many places. Decimals 0 turns
	 * 1234.56 into "1,235", and decimals 2 turns 0.5 into "0.50". Separators follow the default
	 * locale.
	 */
	private static DecimalFormat decimalFormat(int decimals) {
		DecimalFormat format = new DecimalFormat("#,##0");
		format.setMinimumFractionDigits(decimals);
		format.setMaximumFractionDigits(decimals);
		return format;
	}
	public void setMoneyFormat(DecimalFormat moneyFormat) {
		this.moneyFormat = moneyFormat;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public void setSales(Sales sales) {
		this.sales = sales;
	}

	public void setSelectedPayMethod(PayMethod selectedPayMethod) {
		this.selectedPayMethod = selectedPayMethod;
	}
	public void setActions(List<Action> actions) {
		this.actions = actions;
	}
	public void setPriceLists(List<PriceList> priceLists) {
		this.priceLists = priceLists;
	}
	/**
	 * Same two-step parse as parseQuantity, but with the money format. Before a money format is
	 * installed, getMoneyFormat returns null and the call fails with NullPointerException instead
	 * of reaching the fallback.
	 */
	public double parseMoney(String numberText) throws Exception
	{
		try {
			return getMoneyFormat().parse(numberText).doubleValue();
		} catch (ParseException e) {
			Log.e(iReapAssistant.class.getName(), "double parse error: " + numberText);
			try {
				return Double.parseDouble(numberText);
			} catch (NumberFormatException e2) {
				Log.e(iReapAssistant.class.getName(), "local double parse error: " + numberText);
			}
		}
		// Reached only when both parse attempts have failed.
		throw new Exception("Failed parsing text to money, text: " + numberText);
	}


	public void setHold(Hold hold) {
		this.hold = hold;
	}
	public void setPartner(Partner partner) {
		this.partner = partner;
	}
	public void setDefaultPayMethod(PayMethod defaultPayMethod) {
		this.defaultPayMethod = defaultPayMethod;
	}
	public void setReady(boolean ready) {
		this.ready = ready;
	}
	public SalesOrder getSalesOrder() {
		return salesOrder;
	}
	public void setSalesOrder(SalesOrder salesOrder) {
		this.salesOrder = salesOrder;
	}
}
