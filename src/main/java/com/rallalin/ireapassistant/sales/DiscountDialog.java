/*
 * Edits one sales line in a tabbed dialog: quantity, unit price, discount percent, final unit
 * price, total, a note and up to two team members, and reports the result to a SalesSyncCallback.
 * Four text watchers keep the fields consistent: a percent edit rewrites the final price and
 * total, a final-price edit rewrites the percent and total, and price or quantity edits call back
 * into the dialog through onAmount, which runs applyPrices. applyPrices chooses a base price,
 * applies any quantity-discount rule unless manual mode is on, and writes the percent and final
 * fields. saveDiscount parses the fields, derives a one-letter line type and picks one of three
 * listener callbacks; onCreate must run first because it creates the watchers and the tooltip
 * helper.
 */
package com.rallalin.ireapassistant.sales;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.rallalin.ireapassistant.AppUtils;
import com.rallalin.ireapassistant.AppUtils2;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.DiscountByQty;
import com.rallalin.ireapassistant.model.DiscountByQtyLine;
import com.rallalin.ireapassistant.model.PriceListDetail;
import com.rallalin.ireapassistant.model.Sales;
import com.rallalin.ireapassistant.model.User;
import com.rallalin.ireapassistant.popup.DiscountTooltip;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The dialog is its own click, checkbox and AmountListener callback, so buttons and watchers all
 * route back into this instance and its shared fields such as quantity, priceTypeIndex and
 * discountVersion.
 */
public class DiscountDialog extends Dialog implements View.OnClickListener , CompoundButton.OnCheckedChangeListener, AmountListener{
	iReapAssistant app;
	/**
	 * Supplies the initial field values and the article prices; the dialog calls no setter on it,
	 * and edited values leave only through listener.
	 */
	private Sales.Line  line;
	
	EditText quantityField;
	private EditText priceField,finalField,percentField,totalField,noteField;
	private TextView titleView,priceLabel,finalLabel,totalLabel, customerPriceLabel;
	private LinearLayout mainLayout,noteLayout,teamLayout,team2Layout;
	private Spinner priceTypeSpinner;
	private SalesSyncCallback listener;
	
	private TabHost tabHost;
    private TabHost.TabSpec tabSpec;
	private Context context;
	private CheckBox manualCheckBox;
	private PriceListDetail priceListDetail;
	private DiscountByQty discountByQty;
	private List<User> users;
	private Spinner team1Spinner,team2Spinner;
	/**
	 * Shows at most two fraction digits, e.g. 33.333 shows as 33.33 and 12.5 as 12.5, using the
	 * default locale's separators.
	 */
	private DecimalFormat percentFormat = new DecimalFormat("##.##");
	/**
	 * Overwritten by both constructors; when false the percent and final fields stay disabled
	 * whatever the manual checkbox says.
	 */
	private boolean manualAllowed = true; 
	private ImageView tooltipButton;
	/**
	 * Read from the "numOfTeam" preference in onCreate; 0 hides the team tab, and any value other
	 * than 2 hides the second team spinner.
	 */
	private int teamCount = 0;
	/**
	 * Shared by the plus and minus buttons, saveDiscount and onCheckedChanged; it starts as the
	 * line's quantity.
	 */
	double quantity;
	/**
	 * Position in the price-type spinner; applyPrices treats 0 as the normal price and any other
	 * value as the wholesale price.
	 */
	int priceTypeIndex = 0;
	private DiscountTooltip tooltipHelper;
	/**
	 * Same pattern and rounding as the app's money format but without grouping separators; used
	 * for the values written into the editable price and final fields.
	 */
	private DecimalFormat priceFormat;
	private boolean discountMatched;
	/**
	 * Reset to 0 on every applyPrices call and set to the rule set's version only when a quantity
	 * rule matches, so the saved line carries 0 when no rule applied.
	 */
	private long discountVersion;
    private List<DiscountByQtyLine> discountLines = new ArrayList<DiscountByQtyLine>();
	
	/**
	 * With no price-list detail and no quantity rules, applyPrices falls back to the article's own
	 * prices and the manual checkbox and tooltip button are hidden.
	 */
	public DiscountDialog(Context context,iReapAssistant app,Sales.Line line,boolean manualallowed,SalesSyncCallback listener){
		super(context,R.style.LookupDialog);
		
		this.app = app;
		this.listener = listener;	
		this.context = context;
		this.line = line;
		this.quantity = line.getQuantity();
		this.manualAllowed = manualallowed;
		priceListDetail = null;
		discountByQty = null;
		discountLines = new ArrayList<DiscountByQtyLine>();
	}
	
	/**
	 * Used when the line has a price-list detail or quantity-discount rules; discountLines feeds
	 * the tooltip, while the rules in discountByQty drive applyPrices.
	 */
	public DiscountDialog(Context context,iReapAssistant app,Sales.Line line,boolean manualallowed,SalesSyncCallback listener, PriceListDetail priceListDetail, DiscountByQty discountByQty, List<DiscountByQtyLine> discountLines){
		super(context,R.style.LookupDialog);
		
		this.app = app;
		this.listener = listener;	
		this.context = context;
		this.line = line;
		this.quantity = line.getQuantity();
		this.manualAllowed = manualallowed;
		this.priceListDetail = priceListDetail;
		this.discountByQty = discountByQty;
		this.discountLines = discountLines;
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
	
		// Unchecking the box disables the manual fields and recomputes with override true, so the
		// rule-based discount and the base price replace what was typed; checking only enables the
		// fields and leaves the values as they are.
		if(arg0.getId() == R.id.checkbox_disc_manual){
			if(manualAllowed){
				if (manualCheckBox.isChecked()){
					
					percentField.setEnabled(true);
					percentField.setBackgroundResource(R.drawable.ireapedt1);
					finalField.setEnabled(true);
					finalField.setBackgroundResource(R.drawable.ireapedt1);
					
				}else{
					percentField.setEnabled(false);
					percentField.setBackgroundResource(R.drawable.ireapedt1dis);
					
					finalField.setEnabled(false);
					finalField.setBackgroundResource(R.drawable.ireapedt1dis);
					
					applyPrices(quantity,true);

				}
			
				
			}else{
				percentField.setEnabled(false);
				percentField.setBackgroundResource(R.drawable.ireapedt1dis);
				
				finalField.setEnabled(false);
				finalField.setBackgroundResource(R.drawable.ireapedt1dis);
			}
			
		
		}
		
	}

	@Override
	public void onClick(View view) {
		
		if (view.getId() == R.id.img_save || view.getId() == R.id.form_discount_button_save ) {
			
			saveDiscount();
			
		}else if (view.getId() == R.id.btnmin ) {
			
			// Any parse failure falls back to 1, so the minus button then leaves 1 in the field.
			try {
				String qty = quantityField.getText().toString();
				qty=AppUtils2.localizeDecimal(qty);
				quantity = app.parseQuantity(qty);
			} catch (Exception e) {
				quantity =1;
			}
			
			// The value never drops to zero or below: 1.5 becomes 0.5, but 1 and 0.5 stay as they
			// are.
			if(quantity-1>0){
				quantity = quantity -1;
			}
			
			// Writing the field fires QuantityWatcher, which updates the total and calls onAmount,
			// so quantity rules are re-evaluated for the new amount.
			quantityField.setText(app.getQuantityFormat().format(quantity) );
			
		}else if (view.getId() == R.id.btnplus ) {
			
			try {
				String qty = quantityField.getText().toString();
				qty=AppUtils2.localizeDecimal(qty);
				quantity = app.parseQuantity(qty);
			} catch (Exception e) {
				// A parse failure falls back to 0, so the plus button then shows 1.
				quantity = 0;
			}
			
			quantity = quantity +1;
			
			quantityField.setText(app.getQuantityFormat().format(quantity) );
			
		} else if (view.getId() == R.id.form_discount_button_cancel) {
			
			this.dismiss();
			
		}else if (view.getId() == R.id.img_tooltip ) {
			
			// tooltipHelper is created in onCreate; this check keeps a second tap from opening the
			// tooltip again while it is showing.
			if(!tooltipHelper.isShowing()) {
				tooltipHelper.show(view);
			}
			
		}
		
		
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        // A window feature must be requested before content is set, so this has to come before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discounttablet);
		
		// bindViews looks up views by id and therefore needs the layout set by the previous line.
		bindViews();
        
		titleView.setText(line.getArticle().getDescription());
		
        // Copies the app's money pattern and rounding mode but turns grouping off, so a value such
        // as 10000 is written without a thousands separator.
        priceFormat = new DecimalFormat(app.getMoneyFormat().toPattern());
        priceFormat.setGroupingUsed(false);
        
        priceFormat.setRoundingMode(app.getMoneyFormat().getRoundingMode());
		
		 tabHost = (TabHost) findViewById(R.id.tabHost);
		 // A TabHost obtained through findViewById has to be set up before tabs can be added.
		 tabHost.setup();
		
		 tabSpec = tabHost.newTabSpec("tab1");
		 tabSpec.setContent(R.id.form_discount_main_layout);
		 tabSpec.setIndicator(context.getString(R.string.form_discount_text_quantity));
		 tabHost.addTab(tabSpec);
		 
		    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			
	    	// If the preference is not a string or not a number, teamCount keeps its initial 0 and
	    	// the team tab is hidden.
	    	try {
	    		 String noTeam = (sharedPrefs.getString("numOfTeam", "0"));
	    		 teamCount = Integer.parseInt(noTeam);
	    	}  catch(ClassCastException e){
	    		Log.e(DiscountDialog.class.getName(),"cast error");
	    	} catch(NumberFormatException e) {
	    		Log.e(DiscountDialog.class.getName(),"format error");
	    	}

	    	users = app.getUsers();
	    	
	    	if(teamCount != 0){
	    		tabSpec = tabHost.newTabSpec("tab3");
	    		tabSpec.setContent(R.id.form_discount_team_layout);
	    		tabSpec.setIndicator(context.getString(R.string.text_team_indicator));
	    		tabHost.addTab(tabSpec);
	    		
	    		team1Spinner = (Spinner) findViewById(R.id.form_sales_team1);
	    		team2Spinner =  (Spinner) findViewById(R.id.form_sales_team2);
	    		
	    		// teamLabels puts an empty-user entry first, so spinner position n corresponds to
	    		// users index n-1; this offset is why selections below add 1.
	    		ArrayAdapter<String> team1adapter = new ArrayAdapter<String>(context,
						android.R.layout.simple_spinner_item, teamLabels(users));
	    		
	    		team1adapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    		team1Spinner.setAdapter(team1adapter);
	    		
	    		ArrayAdapter<String> team2adapter = new ArrayAdapter<String>(context,
						android.R.layout.simple_spinner_item, teamLabels(users));
	    		team2adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    		team2Spinner.setAdapter(team2adapter);
	    		
	    		if(teamCount != 2){
	    		    team2Layout.setVisibility(View.GONE); 
	    		}
	    		
	    		if(line.getTeam1() != null){
	    			int index = indexOfUser(line.getTeam1());
	    			if(index != -1) team1Spinner.setSelection(index + 1);
	    		}
	    		if(line.getTeam2() != null){
	    			int index = indexOfUser(line.getTeam2());
	    			if(index != -1) team2Spinner.setSelection(index + 1);
	    		}
	    	}else{
	    		teamLayout.setVisibility(View.GONE);
	    	}
		    
		    
		 // Tabs end up in the order quantity, team (only when teamCount is not 0), note.
		 tabSpec = tabHost.newTabSpec("tab2");
		 tabSpec.setContent(R.id.form_discount_note_layout);
		 tabSpec.setIndicator(context.getString(R.string.text_note));
		 tabHost.addTab(tabSpec);
		 
		 //pricetype spinner
			priceTypeSpinner.setSelection(line.getPricetype());
			// Copies the starting price type into the field that applyPrices reads.
			priceTypeIndex = priceTypeSpinner.getSelectedItemPosition();
			// An article with no wholesale price cannot switch to the wholesale type.
			if(line.getArticle().getWholesalePrice() == 0){
				priceTypeSpinner.setEnabled(false);
			}
			priceTypeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
			
			priceLabel.setText(priceLabel.getText()+" ("+app.getCurrency()+")");
			finalLabel.setText(finalLabel.getText()+" ("+app.getCurrency()+")");
			totalLabel.setText(totalLabel.getText()+" ("+app.getCurrency()+")");
			
			priceField.setText(app.getMoneyFormat().format(line.getPrice()));
			
			if(line.getNote() != null && !line.getNote().isEmpty()){
				noteField.setText(line.getNote());
			}		
			
			 // The line stores its discount for the whole quantity, so it is divided back to a
			 // per-unit amount: price 10000, discount 3000 and quantity 3 give 1000 per unit, 10
			 // percent, a final price of 9000 and a total of 27000.
			 double discount = (line.getDiscount()/quantity);
		     double discpercent = 0.0;
		     if(line.getPrice() != 0){
		            discpercent = ((discount/line.getPrice())*100);
		     }
		     double finalprice = line.getPrice() - discount;
			
			percentField.setText(percentFormat.format(discpercent));
			finalField.setText(priceFormat.format(finalprice));
			
			quantityField.setText(app.getQuantityFormat().format(quantity));
			double total = finalprice * quantity;
			totalField.setText(app.getMoneyFormat().format(total));
			
			((Button) findViewById(R.id.form_discount_button_save)).setOnClickListener(this);
			((Button) findViewById(R.id.form_discount_button_cancel)).setOnClickListener(this);
			
			Button plusBtn  = (Button) findViewById(R.id.btnplus);
			Button minBtn  = (Button) findViewById(R.id.btnmin);
			
			plusBtn.setOnClickListener(this);
			minBtn.setOnClickListener(this);
			
			// Each watcher holds the watcher of the field it writes so it can detach it while
			// writing; without these links a percent edit would rewrite the final price, which
			// would rewrite the percent, and so on.
			PercentWatcher percentWatcher = new PercentWatcher(finalField, quantityField, totalField, priceField, app);
			PriceWatcher priceWatcher = new PriceWatcher(finalField,  quantityField, totalField, percentField, app, this);
			FinalWatcher finalWatcher = new FinalWatcher(percentField, quantityField, totalField, priceField, app);
			
			finalWatcher.setPercentWatcher(percentWatcher);
			percentWatcher.setFinalWatcher(finalWatcher);
			priceWatcher.setFinalWatcher(finalWatcher);
			
			// Only an open selling price is editable and watched; it uses the ungrouped
			// priceFormat, while a fixed price keeps the grouped money format and is made
			// non-interactive.
			if(line.getArticle().isOpenSellingPrice()){
				priceField.setText(priceFormat.format(line.getPrice()));
				priceField.setEnabled(true);
				priceField.addTextChangedListener(priceWatcher);
			}else{
				priceField.setText(app.getMoneyFormat().format(line.getPrice()));
				priceField.setEnabled(false);
				priceField.setClickable(false);
				priceField.setLongClickable(false);
				priceField.setCursorVisible(false);
				priceField.setFocusable(false);
				
				if(Build.VERSION.SDK_INT>=16){
					priceField.setBackground(context.getResources().getDrawable(R.drawable.ireapedt1dis));
				}
			}
			
			QuantityWatcher quantityWatcher = new QuantityWatcher(totalField, finalField, app, this);
			
			// Watchers are attached only after the initial texts above are set, so filling the
			// form does not trigger any recalculation.
			quantityField.addTextChangedListener(quantityWatcher);
			percentField.addTextChangedListener(percentWatcher);
			finalField.addTextChangedListener(finalWatcher);
		
			// With a price list the price type cannot be chosen here; its name is shown instead of
			// the spinner.
			if(line.getPriceList() != null){
				customerPriceLabel.setVisibility(View.VISIBLE);
				priceTypeSpinner.setVisibility(View.GONE);
				customerPriceLabel.setText(line.getPriceList().getName());
			}else{
				priceTypeSpinner.setVisibility(View.VISIBLE);
				customerPriceLabel.setVisibility(View.GONE);
			}
			
			// Three states: manual allowed with quantity rules lets the checkbox decide, manual
			// allowed without rules keeps the fields editable, and no manual entry keeps them
			// disabled.
			if(manualAllowed){
				if(discountByQty != null){
					manualCheckBox.setVisibility(View.VISIBLE);
					// A line previously saved with type "M" reopens with the checkbox ticked; any
					// other type reopens in rule mode.
					if(!line.getDiscountLineType().equals("M")){
						manualCheckBox.setChecked(false);
						
						percentField.setEnabled(false);
						percentField.setBackgroundResource(R.drawable.ireapedt1dis);
						
						finalField.setEnabled(false);
						finalField.setBackgroundResource(R.drawable.ireapedt1dis);
					}else {
						manualCheckBox.setChecked(true);
						
						percentField.setEnabled(true);
						percentField.setBackgroundResource(R.drawable.ireapedt1);
						
						finalField.setEnabled(true);
						finalField.setBackgroundResource(R.drawable.ireapedt1);
					}
				}else{
					manualCheckBox.setVisibility(View.GONE);
					
					percentField.setEnabled(true);
					percentField.setBackgroundResource(R.drawable.ireapedt1);
					
					
					finalField.setEnabled(true);
					finalField.setBackgroundResource(R.drawable.ireapedt1);
				}
			}else
			{
				manualCheckBox.setVisibility(View.GONE);
				
				percentField.setEnabled(false);
				percentField.setBackgroundResource(R.drawable.ireapedt1dis);
				
				
				finalField.setEnabled(false);
				finalField.setBackgroundResource(R.drawable.ireapedt1dis);
			}
			
			// The tooltip button appears only when quantity rules exist; the helper is still
			// created with null lines so onClick always has an instance.
			if(discountByQty != null){
				tooltipButton.setVisibility(View.VISIBLE);
				tooltipHelper = new DiscountTooltip(context, app, discountLines);
			}else{
				tooltipButton.setVisibility(View.GONE);
				tooltipHelper = new DiscountTooltip(context,app,null);
			}
			
			// The keyboard starts hidden even though the form contains edit fields.
			getWindow().setSoftInputMode(
				      WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			
	}
	
	
	
	void saveDiscount(){
		 try {
	    	   String qty = quantityField.getText().toString();
	           qty=AppUtils2.localizeDecimal(qty);
	           quantity = app.parseQuantity(qty);
	           
	           // A zero quantity shows an error and leaves the dialog open without calling the
	           // listener.
	           if(quantity == 0) {
	        	   Toast.makeText(context, R.string.error_zero_quantity,Toast.LENGTH_LONG).show();
				   return;
	           }
	           
				 
			} catch (Exception e) {
				
				// A quantity that cannot be parsed also keeps the dialog open.
				Toast.makeText(context, R.string.error_qtyformat, Toast.LENGTH_SHORT).show();
				
				return;
			}
			 
		   try {
			    String total = finalField.getText().toString();
			    total = AppUtils2.localizeDecimal(total);
			    double finalprice = app.parseMoney(total);
				// Read fresh from the spinner here instead of from the priceTypeIndex field.
				int priceTypeIndex = priceTypeSpinner.getSelectedItemPosition();
				double line_price = app.parseMoney(priceField.getText().toString());	
				
				String lineType = "";

				// The line type stays empty unless the final price differs from the price field by
				// more than 0.00001; with a price of 10000, a final of 10000 saves an empty type
				// and 9000 goes through the checks below.
				if(Math.abs(line_price - finalprice) > 0.00001){
					//only change the line type when there is discount
					lineType = "M";
					
					// With manual entry allowed: a ticked box with rules gives "M", a final equal
					// to the effective normal or wholesale price gives "P" or "S" depending on a
					// special price, otherwise "Q" when rules exist and "M" when they do not.
					if(manualAllowed){
						if(discountByQty != null && manualCheckBox.isChecked()){
  							lineType = "M";
						}else if(priceTypeIndex == 0 && AppUtils.toBigDecimal(finalprice).compareTo(AppUtils.toBigDecimal(this.line.getArticle().getEffectivePrice())) == 0){
							if(this.line.getArticle().getSpecialPrice() == null){
								lineType = "P";
							}else{
								lineType = "S";
							}
						}else if(priceTypeIndex == 1 && AppUtils.toBigDecimal(finalprice).compareTo(AppUtils.toBigDecimal(this.line.getArticle().getEffectiveWholesalePrice())) == 0){
							if(this.line.getArticle().getSpecialPrice() == null){
								lineType = "P";
							}else{
								lineType = "S";
							}
						}else{
							if(discountByQty != null){
								lineType = "Q";
							}
						}
					}else{
						// Without manual entry the same price checks apply, but any other discount
						// is always typed "Q", whether or not rules exist.
						if(priceTypeIndex == 0 && AppUtils.toBigDecimal(finalprice).compareTo(AppUtils.toBigDecimal(this.line.getArticle().getEffectivePrice())) == 0){
							if(this.line.getArticle().getSpecialPrice() == null){
								lineType = "P";
							}else{
								lineType = "S";
							}
						}else if(priceTypeIndex == 1 && AppUtils.toBigDecimal(finalprice).compareTo(AppUtils.toBigDecimal(this.line.getArticle().getEffectiveWholesalePrice())) == 0){
							if(this.line.getArticle().getSpecialPrice() == null){
								lineType = "P";
							}else{
								lineType = "S";
							}
						}else{
							lineType = "Q";
						}
					}
				}
				
			   String note  = noteField.getText().toString();
			   // The team count is read again here rather than taken from teamCount; it decides
			   // how many team users go to the listener, and a value other than 0, 1 or 2 reaches
			   // dismiss without any listener call.
			   int foId  = AppUtils2.getNumOfTeam(context);
			   
			   User team1, team2;
			   
			   if(foId == 0 ){
				   
				   // The callback depends on the line: an open selling price uses onLineUpdated,
				   // which also receives the typed base price, a price-listed line uses
				   // onLineAdded and any other line uses onLineChanged.
				   if(line.getArticle().isOpenSellingPrice()){
					   
					   listener.onLineUpdated(finalprice, line_price, quantity, priceTypeIndex, note, null, null, lineType, discountVersion);
				   
				   }else if(line.getPriceList() != null){
					   
					   listener.onLineAdded(finalprice, quantity, priceTypeIndex, note, null, null, lineType, discountVersion);
				   
				   }else{
					   
					   listener.onLineChanged(finalprice, quantity, priceTypeIndex, note, null, null, lineType, discountVersion);
				   
				   }
				   
			   }else if(foId == 1){
				   
				   team1 = selectedUser(team1Spinner);
					   
					   if(line.getArticle().isOpenSellingPrice()){
						   
						   listener.onLineUpdated(finalprice, line_price, quantity, priceTypeIndex, note, team1, null, lineType, discountVersion);
					   
					   }else if(line.getPriceList() != null){
						   
						   listener.onLineAdded(finalprice, quantity, priceTypeIndex, note, team1, null, lineType, discountVersion);
					   
					   }else{
						   
						   listener.onLineChanged(finalprice, quantity, priceTypeIndex, note, team1, null, lineType, discountVersion);
					   
					   }
					   
			   }else if(foId == 2){
				   
				   team1 = selectedUser(team1Spinner);
				   team2 = selectedUser(team2Spinner);
				   
				   if(line.getArticle().isOpenSellingPrice()){
					   
					   listener.onLineUpdated(finalprice, line_price, quantity, priceTypeIndex, note, team1, team2, lineType, discountVersion);
				   
				   }else if(line.getPriceList() != null){
					   
					   listener.onLineAdded(finalprice, quantity, priceTypeIndex, note, team1, team2, lineType, discountVersion);
				   
				   }else{
					   
					   listener.onLineChanged(finalprice, quantity, priceTypeIndex, note, team1, team2, lineType, discountVersion);
				   
				   }
				   
			   }
			   
			   this.dismiss();

			} catch (Exception e) {
				// Any parse failure in this block shows the price-format error and keeps the
				// dialog open, so no partial result is reported.
				Toast.makeText(context, R.string.error_prcformat,Toast.LENGTH_SHORT).show();
				return;
			} 
	}
	
   /**
    * Must run after setContentView; it also attaches this dialog as the checkbox listener and as
    * the click listener for save, cancel, plus, minus and the tooltip.
    */
   void bindViews(){
		 
	     titleView = (TextView) findViewById(R.id.title);
		 mainLayout = (LinearLayout) findViewById(R.id.form_discount_main_layout);
		 noteLayout = (LinearLayout) findViewById(R.id.form_discount_note_layout);
		 teamLayout = (LinearLayout) findViewById(R.id.form_discount_team_layout);
		 team2Layout = (LinearLayout) findViewById(R.id.form_team2_layout);
		 customerPriceLabel = (TextView)findViewById(R.id.form_customer_price_lit);
		 
		 priceTypeSpinner= (Spinner) findViewById(R.id.form_discount_pricetype);
		 percentField = (EditText) findViewById(R.id.form_discount_percent);
		 finalField   = (EditText) findViewById(R.id.form_discount_final);
		 quantityField= (EditText) findViewById(R.id.form_discount_quantity);
		 totalField   = (EditText) findViewById(R.id.form_discount_total);
		 
		 priceLabel   = (TextView) findViewById(R.id.form_discount_text_price);
		 priceField   = (EditText) findViewById(R.id.form_discount_price);
		 finalLabel = (TextView) findViewById(R.id.form_discount_text_final);
		 totalLabel   = (TextView) findViewById(R.id.form_discount_text_total);
		 noteField    = (EditText) findViewById(R.id.form_discount_note);
		 manualCheckBox = (CheckBox) findViewById(R.id.checkbox_disc_manual);
		 manualCheckBox.setOnCheckedChangeListener(this);
		 
		 findViewById(R.id.img_save).setOnClickListener(this);
		 findViewById(R.id.form_discount_button_save).setOnClickListener(this);
		 findViewById(R.id.form_discount_button_cancel).setOnClickListener(this);
		 findViewById(R.id.btnplus).setOnClickListener(this);
		 findViewById(R.id.btnmin).setOnClickListener(this);
		 tooltipButton = (ImageView) findViewById(R.id.img_tooltip);
		 tooltipButton.setOnClickListener(this);
		 
	}
   
   /**
    * Returns the first position in users whose getId compares equal to the given user's, or -1
    * when there is none.
    */
   private int indexOfUser(User user){
   	for(int i=0;i<users.size();i++){
   		if(users.get(i).getId() == user.getId()){
   			return i;
   		}
   	}
   	return -1;
   }
	
 	/**
 	 * Position 0 is the empty-user label and -1 means no selection, both giving null; otherwise
 	 * the position is shifted down by one, so position 3 returns users.get(2), and a position past
 	 * the list also gives null.
 	 */
 	private User selectedUser(Spinner spinner){
		int i = spinner.getSelectedItemPosition();
		if(i == -1 || i == 0) return null;
		if(i-1 >= users.size()) return null;
		return users.get(i-1);
	}

 	@Override
 	public void onAmount(double quantity){
 		applyPrices(quantity,false);
 	}
 	
 	/**
 	 * Builds "email - full name" labels after a leading empty-user entry, which gives the offset
 	 * of 1 used by indexOfUser callers and selectedUser.
 	 */
 	public List<String> teamLabels(List<User> users){
 		List<String> labels = new ArrayList<String>();

 		labels.add(context.getString(R.string.text_empty_user));
		
		for(User u : users){
			labels.add(u.getEmail()+" - "+u.getFullName());
    	}
		return labels;
 	}
 	
	/**
	 * Attached only to an editable price field: recomputes the final price from the new price and
	 * the current percent, e.g. price 20000 at 10 percent gives 18000, and then hands the quantity
	 * to the dialog.
	 */
	public static class PriceWatcher implements TextWatcher{
		
		private EditText quantityField,totalField,finalField,percentField;
		private iReapAssistant app;
		
		private DecimalFormat format,percentFormat;
		private FinalWatcher finalWatcher = null;
		private AmountListener listener;

		public PriceWatcher(EditText _finalField, EditText _quantityField,EditText _totalField,EditText _percentField,iReapAssistant _app,AmountListener _listener){
            this.finalField = _finalField;
			this.quantityField = _quantityField;
			this.totalField = _totalField;
			this.app=_app;
			percentFormat = new DecimalFormat("##.##");
			percentField = _percentField;
			this.listener = _listener;
			
			 format = new DecimalFormat(app.getMoneyFormat().toPattern());
		     format.setGroupingUsed(false); 
			 format.setRoundingMode(app.getMoneyFormat().getRoundingMode());
			
		}
		
		public void setFinalWatcher(FinalWatcher _finalWatcher){
			this.finalWatcher = _finalWatcher;
		}
		
		@Override 
		   public void afterTextChanged(Editable s) { 
		       	try {
		        	double discount;
		        	
		        	// An empty price field counts as 0, which makes the final price 0.
		        	if (s.toString().isEmpty()){
		        		discount = 0;
		        	}else{
		              discount = app.parseMoney(s.toString());
		        	}
		        	
		        	String percentText = String.valueOf(percentField.getText()).replace(",", ".");
		        	double percent;
		        	try{
		        		// DecimalFormat.parse returns a Long for whole numbers, so the cast fails
		        		// for text such as "10" and the catch then parses it with
		        		// Double.parseDouble.
		        		percent = (Double) percentFormat.parse(percentText);
		        	}catch(Exception e){
		        		percent = Double.parseDouble(percentText);
		        	}
		        	double finalPrice = discount - ((percent/100) * discount);
		        	
		        	// FinalWatcher is detached while writing so the percent just used is not
		        	// recomputed from the new final price.
		        	finalField.removeTextChangedListener(finalWatcher);
		        	finalField.setText(format.format(finalPrice));
		        	finalField.addTextChangedListener(finalWatcher);
		        	
		        	double quantity =app.parseQuantity(quantityField.getText().toString());
		        	
		        	// The total is not written here; onAmount runs applyPrices, whose field
		        	// updates in turn refresh it.
		        	listener.onAmount(quantity);
		        	
	        	}catch(Exception e){
	        		//wrong format
	        		Log.e(PriceWatcher.class.getName(), e.getMessage()+s.toString());
	        	}
		    } 
		    public void beforeTextChanged(CharSequence s, int start, 
		     int count, int after) { 
		    } 
		    public void onTextChanged(CharSequence s, int start, 
		     int before, int count) { 
		    } 
	}
	
	/**
	 * On a percent edit, final = price - price * percent / 100, and total = quantity * final;
	 * price 10000 at 15 percent gives 8500, and with quantity 2 the total is 17000.
	 */
	public static class PercentWatcher implements TextWatcher{
		private EditText quantityField,totalField,finalField,priceField;
		private FinalWatcher finalWatcher = null;
		private DecimalFormat format, percentFormat;
		private iReapAssistant app;
		
		public PercentWatcher(EditText _finalField,EditText _quantityField,EditText _totalField,EditText _priceField,iReapAssistant _app){
			this.quantityField = _quantityField;
			this.finalField = _finalField;
			this.totalField = _totalField;
			this.priceField = _priceField;
			this.app=_app;
			percentFormat = new DecimalFormat("##.##");
			
			 format = new DecimalFormat(app.getMoneyFormat().toPattern());
		     format.setGroupingUsed(false); 

			 format.setRoundingMode(app.getMoneyFormat().getRoundingMode());
			
		}
		
		public void setFinalWatcher(FinalWatcher _finalWatcher) {
			this.finalWatcher = _finalWatcher;
		}
		
		@Override 
		   public void afterTextChanged(Editable s) { 
		       	try {
		        	double discount;
		        	
		        	// An empty percent counts as 0, so the final price becomes the full price.
		        	if (s.toString().isEmpty()){
		        		discount = 0;
		        	}else{
		        	try{
		        		discount = (Double) percentFormat.parse(s.toString());
		        	}catch(Exception e){
		        		discount = Double.parseDouble(s.toString());
		        	}
		        	}
		        	double finalPrice = app.parseMoney(priceField.getText().toString());
		        	discount = finalPrice * (discount/100);
		        	finalPrice = finalPrice - discount;
		        	// remove watcher while showing to avoid firing events
		        	finalField.removeTextChangedListener(finalWatcher);
		        	finalField.setText(format.format(finalPrice));
		        	finalField.addTextChangedListener(finalWatcher);
		        	double quantity =app.parseQuantity(quantityField.getText().toString());
		        	
		        	totalField.setText(app.getMoneyFormat().format(quantity * finalPrice));
		        	
	        	}catch(Exception e){
	        		//wrong format
	        		Log.e(PercentWatcher.class.getName(), e.getMessage()+s.toString());
	        	}
		    } 
		    public void beforeTextChanged(CharSequence s, int start, 
		     int count, int after) { 
		    } 
		    public void onTextChanged(CharSequence s, int start, 
		     int before, int count) { 
		    } 
	}
	
	/**
	 * On a final-price edit, derives percent = (price - final) / price * 100 and total = quantity
	 * * final: price 10000 and final 8500 give 15 and, with quantity 2, a total of 17000; a final
	 * above the price gives a negative percent.
	 */
	public static class FinalWatcher implements TextWatcher{
		private EditText priceField;
		private EditText quantityField,totalField,percentField;
		private PercentWatcher percentWatcher = null;
		private iReapAssistant app;
		private NumberFormat percentFormat = null;
		
		public FinalWatcher(EditText _percentField,EditText _quantityField,EditText _totalField,EditText _priceField,iReapAssistant _app){
			this.percentField = _percentField;
			this.quantityField = _quantityField;
			this.totalField = _totalField;
			this.priceField = _priceField;
			this.app=_app;
			// A default-locale number format limited to two fraction digits, so a percent such as
			// 33.3333 is written as 33.33.
			this.percentFormat = DecimalFormat.getInstance();
			this.percentFormat.setMaximumFractionDigits(2);
			this.percentFormat.setMinimumIntegerDigits(0);
		}
		
		public void setPercentWatcher(PercentWatcher _percentWatcher){
			this.percentWatcher = _percentWatcher;
		}
		
		@Override
		   public void afterTextChanged(Editable s) { 
		       	try {
		       		String finalPriceStr = AppUtils2.localizeDecimal(s.toString());
		        	double finalPrice = app.parseMoney(finalPriceStr);
		        	double priceFieldVal = app.parseMoney(priceField.getText().toString());
		        	double percent;
		        	// A zero price gives a percent of 0 instead of dividing by zero.
		        	if (priceFieldVal == 0){
		        		percent = 0;
		        	}else{
		        		percent = (priceFieldVal - finalPrice)/priceFieldVal * 100;

		        	}
		        	
		        	double quantity =app.parseQuantity(quantityField.getText().toString());
		        	totalField.setText(app.getMoneyFormat().format(quantity * finalPrice));
		        	
		        	// PercentWatcher is detached so writing the derived percent does not rewrite
		        	// the final price that was just typed.
		        	percentField.removeTextChangedListener(percentWatcher);
		        	Log.d(getClass().getName(),"set discount: "+percent);
		        	percentField.setText(percentFormat.format(percent));
		        	percentField.addTextChangedListener(percentWatcher);
		        	   
	        	}catch(Exception e){
	        		//wrong format
	        		Log.e(FinalWatcher.class.getName(), String.valueOf(e.getMessage()+s.toString()));
	        	
	        	}
		    } 
		    public void beforeTextChanged(CharSequence s, int start, 
		     int count, int after) { 
		    } 
		    public void onTextChanged(CharSequence s, int start, 
		     int before, int count) { 
		    } 
	}
	
	/**
	 * On a quantity edit, total = final price * quantity, then onAmount lets the dialog re-check
	 * quantity rules.
	 */
	public static class QuantityWatcher implements TextWatcher{
		private EditText totalField;
		private iReapAssistant app;
		private EditText finalField;
		private AmountListener listener;
		
		public QuantityWatcher(EditText _totalField,EditText _finalField,iReapAssistant _app, AmountListener _listener){
			this.totalField = _totalField;
			this.app=_app;
			this.finalField = _finalField;
			this.listener = _listener;
		}
		
		@Override 
		   public void afterTextChanged(Editable s) { 
		       	double quantity = 0;
		       	try {
		       		quantity = app.parseQuantity(s.toString());
		       		String priceVal = AppUtils2.localizeDecimal(finalField.getText().toString());
	        		
		       		// Final 9000 with quantity 3 gives a total of 27000.
		       		double finalPrice = app.parseMoney(priceVal) * quantity;
		        	
		        	totalField.setText(app.getMoneyFormat().format(finalPrice));
	        	}catch(Exception e){
	        		//wrong format
	        		Log.e(QuantityWatcher.class.getName(), e.getMessage()+s.toString());
	        	
	        	}
		       	// Runs even after a parse failure; a quantity that could not be parsed arrives as
		       	// 0.
		       	listener.onAmount(quantity);
		    } 
		    public void beforeTextChanged(CharSequence s, int start, 
		     int count, int after) { 
		    } 
		    public void onTextChanged(CharSequence s, int start, 
		     int before, int count) { 
		    } 
	}
	
	/**
	 * Four steps: reset the rule state, rewrite the price field from the chosen base price, find a
	 * quantity rule and its per-unit discount, then derive the percent and final price and write
	 * them into the fields.
	 */
	void applyPrices(double quantity,boolean override){
		discountMatched = false;
		// reset version
		discountVersion = 0;
		// A price-list detail takes precedence over the price type; an open selling price is only
		// overwritten by the normal or wholesale price when override is true, so typed prices
		// survive quantity and price edits.
		if(priceListDetail != null){
			if(!line.getArticle().isOpenSellingPrice() ) {
			 priceField.setText(app.getMoneyFormat().format(priceListDetail.getNormalPrice()));
			}
				
		}else if(priceTypeIndex == 0){
			if(override){
				if(line.getArticle().isOpenSellingPrice()){
					priceField.setText(priceFormat.format(line.getArticle().getNormalPrice()));
				}else{
				    priceField.setText(app.getMoneyFormat().format(line.getArticle().getNormalPrice()));
				}
			}else{
				if(!line.getArticle().isOpenSellingPrice()){
					priceField.setText(app.getMoneyFormat().format(line.getArticle().getNormalPrice()));
				}
			}
		}else{
			if (override){
				if(line.getArticle().isOpenSellingPrice()){
					priceField.setText(priceFormat.format(line.getArticle().getWholesalePrice()));
				}else{
					priceField.setText(app.getMoneyFormat().format(line.getArticle().getWholesalePrice()));
				}
			}else{
				if(!line.getArticle().isOpenSellingPrice()){
					priceField.setText(app.getMoneyFormat().format(line.getArticle().getWholesalePrice()));
				}
			}
		}
		
		DiscountByQtyLine discountLine = null;
		
		
		double line_price = 0.0;
		try {
			line_price = app.parseMoney(priceField.getText().toString());
		} catch (Exception e) {
			Log.e(DiscountDialog.class.getName(), String.valueOf(e.getMessage()));
		}	
		double discount = 0;
		// first quantity rule whose minimum is reached applies
		if(discountByQty != null && !manualCheckBox.isChecked()){
		  // This loop variable shadows the line field, which is why the article is reached through
		  // this.line inside it.
		  for(DiscountByQtyLine line : discountByQty.getLines()){
			if(line.getMinQty() <= quantity){
				discountMatched = true;
				discountVersion = discountByQty.getVersion();
				discountLine = line;
				// A percentage rule takes precedence over an amount rule; the percentage is
				// applied to a base price and divided by 100, so a base of 10000 at 5 percent
				// gives 500 per unit, while an amount rule subtracts its amount as given.
				if(discountLine.getDiscountPercentage() != 0){
					double discPercent = 0;
					
					if(this.line.getArticle().isOpenSellingPrice()){
						discPercent = discountLine.getDiscountPercentage() * line_price;
					}else {
						if(priceListDetail!= null && !this.line.getArticle().isOpenSellingPrice()){
							discPercent = priceListDetail.getNormalPrice() * discountLine.getDiscountPercentage();
						}else{
							// For the normal price type the base comes from the rule set's
							// article; for the wholesale type it comes from the line's article.
							discPercent = (priceTypeIndex == 0 ? discountByQty.getArticle().getNormalPrice() : this.line.getArticle().getWholesalePrice()) * discountLine.getDiscountPercentage();
						}

					}
					
					discount = discPercent / 100;
					
				}else if(discountLine.getDiscountAmount() != 0){
					discount = discountLine.getDiscountAmount();
				}
				break;
			 }
		   }
		}

		double discpercent = 0.0;
		double finalprice = 0.0;
		
		if(priceListDetail != null){
		   
		   if (!line.getArticle().isOpenSellingPrice()){	
			   // For price 10000 and discount 500 this yields 95 and a final price of 9500.
			   discpercent = ( (priceListDetail.getNormalPrice() - discount) /priceListDetail.getNormalPrice()) *100;
			
			   Log.d(DiscountDialog.class.getName(),"discpercent: "+discpercent);
			
			   finalprice = priceListDetail.getNormalPrice() - discount;
		   }else{
			   
			  finalprice = line_price - discount;
			  discpercent = (finalprice/line_price)*100;
			  
		   }
			
			
		}else{
		
			if(priceTypeIndex == 0){
		   	    // An open selling price typed away from the normal price is discounted from the
		   	    // typed value; otherwise the effective price minus the rule discount is used, and
		   	    // the percent is computed only when a promo price exists.
		   	    if (line.getArticle().isOpenSellingPrice() && line_price != line.getArticle().getNormalPrice() ){
					finalprice = line_price - discount;
					
					discpercent = (finalprice/line_price)*100;
					
				}else{	
					// With normal 10000, promo 9000 and a 500 discount this gives 85, and the
					// final price is the effective price minus 500.
					if(line.getArticle().getPromoPrice() != 0){
						discpercent = ((line.getArticle().getNormalPrice() - line.getArticle().getPromoPrice()- discount) /line.getArticle().getNormalPrice()) *100;
					}
		        	Log.d(DiscountDialog.class.getName(),"discpercent: "+discpercent);
		        finalprice = line.getArticle().getEffectivePrice() - discount;
				}
			}else{
				// Mirrors the normal-price branch above using the wholesale prices.
				if (line.getArticle().isOpenSellingPrice() && line_price != line.getArticle().getWholesalePrice() ){
					finalprice = line_price - discount;
					
					discpercent = (finalprice/line_price)*100;
					
				}else{	
					if(line.getArticle().getWholesalePromoPrice() != 0){
						discpercent = ((line.getArticle().getWholesalePrice() - line.getArticle().getWholesalePromoPrice() - discount) /line.getArticle().getWholesalePrice()) *100;
					}
		        	Log.d(DiscountDialog.class.getName(),"discpercent: "+discpercent);
		        	finalprice = line.getArticle().getEffectiveWholesalePrice() - discount;
				    }
			   }
		}
		
		// With a quantity rule in manual mode the user's percent and final values are left
		// untouched; setting them fires the percent and final watchers, which recompute each other
		// and the total. Without quantity rules, where manual entry is allowed, a quantity or price
		// change keeps the typed percent; a price type change shows that type's prices.
		if(discountByQty != null){
			if (!manualCheckBox.isChecked()){
		  		// The percent write fires PercentWatcher and the final write then fires
		  		// FinalWatcher, which runs last, so the percent shown is recomputed from the price
		  		// field and the final price: price 10000 and final 9500 show 5.
		  		percentField.setText(percentFormat.format(discpercent));
				finalField.setText(priceFormat.format(finalprice));
		  	}
			
		}else if(manualAllowed && !override){
				// Writing the field's own text fires PercentWatcher again, so the final price and
				// total are recomputed from the new price with the typed percent: 10 percent on a
				// price of 12000 gives 10800.
				percentField.setText(percentField.getText().toString());
		}else{
				percentField.setText(percentFormat.format(discpercent));
				finalField.setText(priceFormat.format(finalprice));
		}
		
	}

}
