/*
 * Lets the user choose shop-list filters (tie-up, megastore, area, deal type) and a sort order,
 * and keeps every choice as a "Y" or "" string in ShopApp's session store before returning to
 * ActivityShopList. On creation it either blanks all remembered choices, when "from_Filter" is
 * empty, or restores check states from the "Previous_*" keys. The Area and Deals checkboxes open
 * dialogs listing database rows through CustomAdapter. The adapter registers each row it draws in
 * area_list, and the dialog's finish button joins the flagged rows into "ch" or "dealtype". Apply
 * then normalises the plain keys and drops Area or Deals when their joined list is empty.
 */
package com.drarerex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Filter_shop extends AppCompatActivity {
    CheckBox checkTieup , checkMegastore, checkArea, checkDeals;
    RadioGroup radioSortGrp;
    RadioButton radioTieup, radioMegastore;
    ImageView menuBackIcon;
    ListView list_filter_area, list_filter_deals;
    TextView menuReset;
    Button btnApply,btnFinish,btnFinishDeals;
    CustomAdapter customAdapter;
    EditText edtSearch_filterArea, edtSearch_filterDeals;
    ArrayList<RowModelFilterArea> deals_list;
    /**
     * Holds every row model CustomAdapter has drawn. Both dialogs replace it with a new list
     * before binding, so it holds rows of whichever dialog was opened last.
     */
    ArrayList<RowModelFilterArea> area_list;
    String strArea = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter_shop);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be added and FLAG_TRANSLUCENT_STATUS cleared for
        // setStatusBarColor to take effect; the block runs only on API level 22 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        btnApply = (Button) findViewById(R.id.btnApply);
        checkArea = (CheckBox) findViewById(R.id.checkArea);
        checkTieup = (CheckBox) findViewById(R.id.checkTieup);
        checkMegastore = (CheckBox) findViewById(R.id.checkMegastore);
        checkDeals = (CheckBox) findViewById(R.id.checkDeals);
        radioSortGrp= (RadioGroup) findViewById(R.id.sort_radioGrp);
        radioTieup=(RadioButton) findViewById(R.id.sort_tieup);
        radioMegastore=(RadioButton) findViewById(R.id.sort_megastore);

        // An empty "from_Filter" means no earlier filter state is carried over, so every control
        // is unchecked and every Previous_* and *_Checked key is blanked. No listeners are
        // attached yet, so these setChecked calls write nothing else.
        if (ShopApp.get_session("from_Filter").equals("")) {
            checkDeals.setChecked(false);
            ShopApp.set_session("Previous_Deals", "");
            checkMegastore.setChecked(false);
            ShopApp.set_session("Previous_Megastore", "");
            checkArea.setChecked(false);
            ShopApp.set_session("Previous_Area", "");
            checkTieup.setChecked(false);
            ShopApp.set_session("Previous_Tieup", "");
            radioMegastore.setChecked(false);
            ShopApp.set_session("Previous_Radio_Megastore", "");
            radioTieup.setChecked(false);
            ShopApp.set_session("Previous_Radio_Tieup", "");
            ShopApp.set_session("Filter_Checked","");
            ShopApp.set_session("Sort_Checked","");
        }

        if (ShopApp.get_session("Previous_Tieup").equals("Y")) {
            checkTieup.setChecked(true);
            ShopApp.set_session("from_Filter","Y");
        }

        // Unlike tie-up and megastore, the area and deals restores clear their Previous_* key
        // right after checking the box. Because listeners are attached only further down, checking
        // the box here does not open the selection dialog.
        if (ShopApp.get_session("Previous_Area").equals("Y")) {
            checkArea.setChecked(true);
            ShopApp.set_session("Previous_Area", "");
            ShopApp.set_session("from_Filter","Y");
        }

        if (ShopApp.get_session("Previous_Megastore").equals("Y")) {
            checkMegastore.setChecked(true);
            ShopApp.set_session("from_Filter","Y");
        }

        if (ShopApp.get_session("Previous_Deals").equals("Y")) {
            checkDeals.setChecked(true);
            ShopApp.set_session("Previous_Deals", "");
            ShopApp.set_session("from_Filter","Y");
        }

        if (ShopApp.get_session("Previous_Radio_Tieup").equals("Y")) {
            radioTieup.setChecked(true);
            ShopApp.set_session("from_Filter","Y");
        }

        if (ShopApp.get_session("Previous_Radio_Megastore").equals("Y")) {
            radioMegastore.setChecked(true);
            ShopApp.set_session("from_Filter","Y");
        }

        // Mirrors the box into Previous_Tieup and from_Filter. The inner setChecked passes the
        // value the box already has, and CompoundButton notifies only on an actual change, so it
        // does not re-enter this listener. Unchecking blanks from_Filter even when other controls
        // stay set.
        checkTieup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkTieup.isChecked()) {
                    checkTieup.setChecked(true);
                    ShopApp.set_session("Previous_Tieup", "Y");
                    ShopApp.set_session("from_Filter","Y");
                } else {
                    checkTieup.setChecked(false);
                    ShopApp.set_session("Previous_Tieup", "");
                    ShopApp.set_session("from_Filter","");
                }
            }
        });


        // Same pattern as tie-up, using Previous_Megastore. Unchecking it also blanks from_Filter
        // regardless of the other controls.
        checkMegastore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkMegastore.isChecked()) {
                    checkMegastore.setChecked(true);
                    ShopApp.set_session("Previous_Megastore", "Y");
                    ShopApp.set_session("from_Filter","Y");
                } else {
                    checkMegastore.setChecked(false);
                    ShopApp.set_session("Previous_Megastore", "");
                    ShopApp.set_session("from_Filter","");
                }

            }
        });

        // Checking the box marks Area in the session and builds a fresh selection dialog every
        // time. Unchecking only clears the flags; the selected list in "ch" is cleared later by
        // Apply.
        checkArea.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (checkArea.isChecked()) {
                    ShopApp.set_session("Area", "Y");
                    ShopApp.set_session("Previous_Area", "Y");
                    ShopApp.set_session("Filter_Checked","Y");
                    ShopApp.set_session("from_Filter","Y");
                    final Dialog dialog = new Dialog(Filter_shop.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
                    dialog.setContentView(R.layout.filter_area);
                    edtSearch_filterArea=(EditText)dialog.findViewById(R.id.edit_filter_area);
                    list_filter_area=(ListView)dialog.findViewById(R.id.list_filter_area);
                    btnFinish=(Button)dialog.findViewById(R.id.btnSubmit_filter_area);

                    // Resetting the shared list before binding means the finish handler sees only
                    // rows drawn in this dialog, not rows from an earlier area or deals dialog.
                    area_list=new ArrayList<RowModelFilterArea>();

                    customAdapter = new CustomAdapter(Filter_shop.this, ShopApp.db.getFilterArea());
                    list_filter_area.setAdapter(customAdapter);

                    edtSearch_filterArea.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Each keystroke swaps in a new adapter over the search result.
                            // area_list is not reset here, so it keeps rows from earlier searches
                            // and gains any new row not already contained.
                            customAdapter = new CustomAdapter(Filter_shop.this, ShopApp.db.getFilterAreaBySearch(s));
                            list_filter_area.setAdapter(customAdapter);
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    dialog.show();

                    btnFinish.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Rebuilds "ch" from scratch by joining the area text of every flagged
                            // row with ','. For flagged areas A and B the result is A','B, which
                            // becomes 'A','B' once wrapped in outer single quotes.
                            ShopApp.set_session("ch", "");
                            // The count covers rows that getView has bound. It is not limited to
                            // rows matching the current search text.
                            int length=area_list.size();
                            Log.i("Length", "Length: "+length);

                            {
                                if(checkArea.isChecked()){
                                    for (int i = 0; i <length; i++) {
                                        Log.i("Length", "In for loop ");
                                        if (area_list.get(i).getFlag().equals(true)) {
                                            Log.i("Length", "In if of btnAction flag ");
                                            if (ShopApp.get_session("ch").length() > 0) {
                                                Log.i("Length", "In if of btnAction ");
                                                ShopApp.set_session("ch",ShopApp.get_session("ch") + "','" + area_list.get(i).getArea());
                                            } else {
                                                Log.i("Length", "In else of btnAction ");
                                                ShopApp.set_session("ch",area_list.get(i).getArea());
                                            }
                                        }
                                    }
                                }
                                // With nothing flagged the box is unchecked. This fires its
                                // listener's else branch, which blanks Area, Previous_Area,
                                // Filter_Checked and from_Filter.
                                if (ShopApp.get_session("ch").equals(""))
                                    checkArea.setChecked(false);

                            }

                            // Closing the dialog any other way skips this handler, so "ch" keeps
                            // whatever value it had before.
                            dialog.dismiss();
                        }
                    });

                }
                else {
                    ShopApp.set_session("Area", "");
                    ShopApp.set_session("Previous_Area", "");
                    ShopApp.set_session("Filter_Checked","");
                    ShopApp.set_session("from_Filter","");
                }

            }
        });

        // Mirrors the area flow, but the dialog lists deal types and the joined value stored in
        // "dealtype" is built from retailer ids instead of area text.
        checkDeals.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (checkDeals.isChecked()) {
                    ShopApp.set_session("Deals", "Y");
                    ShopApp.set_session("Previous_Deals", "Y");
                    ShopApp.set_session("Filter_Checked","Y");
                    ShopApp.set_session("from_Filter","Y");
                    final Dialog dialog = new Dialog(Filter_shop.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
                    dialog.setContentView(R.layout.filter_deal_types);
                    edtSearch_filterDeals=(EditText)dialog.findViewById(R.id.edit_filter_deals);
                    list_filter_deals=(ListView)dialog.findViewById(R.id.list_filter_deals);
                    btnFinishDeals=(Button)dialog.findViewById(R.id.btnSubmit_filter_deals);

                    // Reuses the same area_list field as the area dialog, so opening this dialog
                    // discards rows gathered by the area dialog.
                    area_list=new ArrayList<RowModelFilterArea>();

                    customAdapter = new CustomAdapter(Filter_shop.this, ShopApp.db.getFilterDeals());
                    list_filter_deals.setAdapter(customAdapter);

                    edtSearch_filterDeals.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // As with areas, each text change rebinds to the search result, while
                            // earlier rows remain in area_list.
                            customAdapter = new CustomAdapter(Filter_shop.this, ShopApp.db.getFilterDealsBySearch(s));
                            list_filter_deals.setAdapter(customAdapter);
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    dialog.show();

                    btnFinishDeals.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Cleared first so the loop builds "dealtype" only from rows flagged
                            // at this moment.
                            ShopApp.set_session("dealtype","");

                            int length=area_list.size();
                            Log.i("Length", "Length: "+length);

                            if(checkDeals.isChecked()){
                                for (int i = 0; i <length; i++) {
                                    Log.i("Length", "In for loop ");
                                    if (area_list.get(i).getFlag().equals(true)) {
                                        Log.i("Length", "In if of btnAction flag ");
                                        if (ShopApp.get_session("dealtype").length() > 0) {
                                            Log.i("Length", "In if of btnAction ");
                                            // Ids are joined with ',' in the same way as areas;
                                            // for example, ids 3 and 7 give 3','7.
                                            ShopApp.set_session("dealtype",ShopApp.get_session("dealtype") + "','" + area_list.get(i).getRetailer_id());
                                        } else {
                                            Log.i("Length", "In else of btnAction ");
                                            ShopApp.set_session("dealtype", area_list.get(i).getRetailer_id());
                                        }
                                    }
                                }
                            }
                            // An empty result unchecks Deals, whose listener then blanks Deals,
                            // Previous_Deals, Filter_Checked and from_Filter.
                            if (ShopApp.get_session("dealtype").equals(""))
                                checkDeals.setChecked(false);
                            // Closing the dialog any other way skips this handler and leaves the
                            // old "dealtype" in place.
                            dialog.dismiss();
                        }
                    });

                }
                else {
                    ShopApp.set_session("Deals", "");
                    ShopApp.set_session("Previous_Deals", "");
                    ShopApp.set_session("Filter_Checked","");
                    ShopApp.set_session("from_Filter","");
                }
            }
        });

        menuBackIcon = (ImageView) findViewById(R.id.menuBackIcon);
        menuReset=(TextView)findViewById(R.id.menuSetting);

        // Returns by starting a new ActivityShopList and finishing this one, the same route
        // onBackPressed takes.
        menuBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Filter_shop.this, ActivityShopList.class);
                startActivity(intent);
                finish();
            }
        });

        // Unchecking a checked box here also runs its listener. The writes that follow blank the
        // Previous_*, *_Checked and from_Filter keys. Tieup, Megastore, ch, dealtype and the
        // Radio_* keys keep their values; Apply rewrites the first four.
        menuReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDeals.setChecked(false);
                ShopApp.set_session("Previous_Deals", "");
                checkMegastore.setChecked(false);
                ShopApp.set_session("Previous_Megastore", "");
                checkArea.setChecked(false);
                ShopApp.set_session("Previous_Area", "");
                checkTieup.setChecked(false);
                ShopApp.set_session("Previous_Tieup", "");
                radioMegastore.setChecked(false);
                ShopApp.set_session("Previous_Radio_Megastore", "");
                radioTieup.setChecked(false);
                ShopApp.set_session("Previous_Radio_Tieup", "");
                ShopApp.set_session("Filter_Checked","");
                ShopApp.set_session("Sort_Checked","");
                ShopApp.set_session("from_Filter","");

            }
        });


        radioSortGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // This will get the radiobutton that has changed in its check state
                RadioButton checkedRadioButton = (RadioButton)findViewById(checkedId);
                // merchant tieup
                int selectedID = radioSortGrp.getCheckedRadioButtonId();
                // Selecting one sort option sets its own plain and Previous_ keys to "Y" and
                // blanks the other option's keys, so at most one is "Y". An id matching neither
                // button writes nothing.
                if (selectedID == R.id.sort_tieup) {
                    ShopApp.set_session("Radio_Tieup", "Y");
                    ShopApp.set_session("Previous_Radio_Tieup","Y");
                    ShopApp.set_session("Radio_Megastore", "");
                    ShopApp.set_session("Previous_Radio_Megastore", "");
                    ShopApp.set_session("Sort_Checked","Y");
                    ShopApp.set_session("from_Filter","Y");
                }
                else if (selectedID == R.id.sort_megastore) {
                    ShopApp.set_session("Radio_Megastore", "Y");
                    ShopApp.set_session("Radio_Tieup", "");
                    ShopApp.set_session("Previous_Radio_Megastore","Y");
                    ShopApp.set_session("Previous_Radio_Tieup", "");
                    ShopApp.set_session("Sort_Checked","Y");
                    ShopApp.set_session("from_Filter","Y");
                }

            }

        });


        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply writes each filter's plain and Previous_ key from the current box state.
                // Checked boxes also set Filter_Checked and from_Filter, while unchecked ones
                // leave those two keys alone.
                if (checkTieup.isChecked()) {
                    ShopApp.set_session("Tieup", "Y");
                    ShopApp.set_session("Previous_Tieup", "Y");
                    ShopApp.set_session("Filter_Checked","Y");
                    ShopApp.set_session("from_Filter","Y");
                }
                else {
                    ShopApp.set_session("Tieup", "");
                    ShopApp.set_session("Previous_Tieup", "");
                }

                if (checkMegastore.isChecked()) {
                    ShopApp.set_session("Megastore", "Y");
                    ShopApp.set_session("Previous_Megastore", "Y");
                    ShopApp.set_session("Filter_Checked","Y");
                    ShopApp.set_session("from_Filter","Y");
                }
                else {
                    ShopApp.set_session("Megastore", "");
                    ShopApp.set_session("Previous_Megastore", "");
                }

                // An unchecked Area also clears "ch", so the emptiness check below then drops Area
                // as well.
                if (checkArea.isChecked()) {
                    ShopApp.set_session("Area", "Y");
                    ShopApp.set_session("Previous_Area", "Y");
                    ShopApp.set_session("Filter_Checked","Y");
                    ShopApp.set_session("from_Filter","Y");
                }
                else {
                    ShopApp.set_session("Area", "");
                    ShopApp.set_session("Previous_Area", "");
                    ShopApp.set_session("ch","");
                }

                // An unchecked Deals clears "dealtype" in the same way.
                if (checkDeals.isChecked()) {
                    ShopApp.set_session("Deals", "Y");
                    ShopApp.set_session("Previous_Deals", "Y");
                    ShopApp.set_session("Filter_Checked","Y");
                    ShopApp.set_session("from_Filter","Y");
                }
                else {
                    ShopApp.set_session("Deals", "");
                    ShopApp.set_session("Previous_Deals", "");
                    ShopApp.set_session("dealtype","");
                }

                // A checked Deals box with no joined deal types is unchecked. Its listener also
                // blanks Filter_Checked and from_Filter, even when a filter checked above had just
                // set them.
                if (ShopApp.get_session("dealtype").equals("")) {
                    checkDeals.setChecked(false);
                    ShopApp.set_session("Deals", "");
                    ShopApp.set_session("Previous_Deals", "");
                }

                // Same rule for areas. For example, if Area is checked but the dialog was closed
                // without Finish and "ch" was empty, Area ends up unset.
                if (ShopApp.get_session("ch").equals("")) {
                    checkArea.setChecked(false);
                    ShopApp.set_session("Area", "");
                    ShopApp.set_session("Previous_Area", "");
                }

                // Hands control back to a new ActivityShopList, which is left to read the session
                // keys written above.
                Intent i = new Intent(Filter_shop.this, ActivityShopList.class);
                startActivity(i);
                finish();
                Toast.makeText(Filter_shop.this, "Filtered Successfully", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds RowModelFilterArea rows to checkbox rows for both dialogs. Each checkbox mirrors its
     * row's flag, and each bound row is added to the activity's area_list.
     */
    public class CustomAdapter extends BaseAdapter implements View.OnClickListener {
        int selectcount=0;
        private LayoutInflater inflater=null;
        Context context;
        List<RowModelFilterArea> rowItems;
        public CustomAdapter(Context context, List<RowModelFilterArea> rowItems) {
            this.context = context;
            this.rowItems = rowItems;
            inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return rowItems.size();
        }

        @Override
        public Object getItem(int position) {
            return rowItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the first index at which an equal item appears. This matches the position
            // unless an equal item sits earlier in the list; for example, equal items at positions
            // 0 and 2 both give id 0.
            return rowItems.indexOf(getItem(position));
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;
            // Each row is inflated anew; convertView is never reused
            if (true)
            {
                vi = inflater.inflate(R.layout.list_row_filter_area, null);
                holder = new ViewHolder();
                holder.retailer_id = (TextView) vi.findViewById(R.id.filter_retailer_id);
                holder.filter_area = (CheckBox) vi.findViewById(R.id.checkFilterArea);

                vi.setTag(holder);


            }
            else
                holder = (ViewHolder) vi.getTag();

            // Captured as final so the listeners below update this exact row object, which is the
            // one the finish handlers read through area_list.
            final RowModelFilterArea row_pos = rowItems.get(position);
            holder.filter_area.setText(row_pos.getArea());
            holder.checked= row_pos.getChecked();
            holder.retailer_id.setText(row_pos.getRetailer_id());
            holder.flag=row_pos.getFlag();

            // The checkbox is set from the row flag before its listener is attached, so restoring
            // the state does not write back into the row.
            if(holder.flag) {
                holder.filter_area.setChecked(true);
            }
            else holder.filter_area.setChecked(false);

            final ViewHolder finalHolder1 = holder;
            // Keeps the row's flag equal to the checkbox state; these flags are what the dialog
            // finish buttons join.
            holder.filter_area.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (finalHolder1.filter_area.isChecked()) {
                        row_pos.setFlag(true);
                    } else
                        row_pos.setFlag(false);
                }
            });

            final ViewHolder finalHolder2 = holder;

            // A tap anywhere on the row toggles the checkbox through performClick, which in turn
            // fires the change listener above.
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalHolder2.filter_area.performClick();
                }
            });

            // Rows never bound by getView are absent from area_list, so the finish handlers only
            // see rows that have been drawn.
            if (!area_list.contains(row_pos))
                area_list.add(row_pos);


            return vi;
        }

        @Override
        public void onClick(View view) {
        }

        public class ViewHolder{
            public String checked="";
            public CheckBox filter_area;
            public TextView retailer_id;
            public Boolean flag;
        }
    }

    /**
     * Back leads to a new ActivityShopList and finishes this screen rather than just popping it.
     * Any session keys already written stay in place.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(this,ActivityShopList.class);
        startActivity(intent);
        finish();
    }
}
