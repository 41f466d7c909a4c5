/*
 * Search screen for shop queries. As the user types, the list under the box is rebuilt from
 * ShopApp.db.getSearchText with the current text. Submitting the search action or tapping a row
 * stores the query in the "search" and "text" session keys and through insert_search_text, then
 * opens ActivityShopList. A submitted query first calls getSearchCount; when that returns true,
 * HTTPSearchList fetches server data under a progress dialog before the shop list opens. Going
 * back, by the icon or the system key, starts MainActivity and finishes this screen.
 */
package com.drarerex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Activity_Search_Page extends AppCompatActivity {
    EditText edit_search;
    ImageButton menuBackIcon;
    ListView searchTextList;
    /**
     * The adapter is replaced by a fresh one on every text change rather than updated in place.
     */
    CustomAdapter customAdapter;
    ArrayList<RowModelSearchText> search_rows;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search__page);
        // From Lollipop on, the status bar is painted black; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // must be set and the translucent flag cleared for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        edit_search = (EditText) findViewById(R.id.edit_search);
        menuBackIcon = (ImageButton) findViewById(R.id.menuBackIcon);
        searchTextList = (ListView)findViewById(R.id.searchTextList);
        // When the adapter has zero rows, the ListView hides itself and shows the
        // android.R.id.empty view instead.
        searchTextList.setEmptyView(findViewById(android.R.id.empty));
        search_rows = new ArrayList<>();
        // Clears the from_Filter session key each time this screen is created.
        ShopApp.set_session("from_Filter","");
        // The first suggestions come from an empty query, which is the same getSearchText call the
        // text watcher repeats on each keystroke.
        customAdapter = new CustomAdapter(this, ShopApp.db.getSearchText(""));
        searchTextList.setAdapter(customAdapter);
        // Tapping the box refocuses it and asks for the soft keyboard explicitly.
        edit_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit_search.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit_search, 0);
            }
        });
        edit_search.requestFocus();
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                // Only the search action is handled. For other actions, and for blank or
                // whitespace-only text (which also shows a toast), false is returned so the
                // editor's default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(edit_search.getText().toString().trim().length()>0) {
                        // These session keys must be written before HTTPSearchList runs, because
                        // its background step reads the query back from the "text" key rather than
                        // from the box.
                        ShopApp.set_session("search", "Y");
                        ShopApp.set_session("text", edit_search.getText().toString().trim());
                        ShopApp.db.insert_search_text(edit_search.getText().toString().trim());
                        // getSearchCount picks the route: true sends the query to the server
                        // first, and false opens the shop list at once.
                        boolean noLocalMatch = ShopApp.db.getSearchCount(edit_search.getText().toString().trim());
                        if(noLocalMatch){
                            new HTTPSearchList().execute();
                        }
                        else {
                            Intent intent = new Intent(Activity_Search_Page.this, ActivityShopList.class);
                            startActivity(intent);
                            finish();
                        }
                        consumed = true;
                    }
                    else{
                        Toast.makeText(Activity_Search_Page.this, "Enter Keyword ",Toast.LENGTH_SHORT).show();
                    }
                }
                return consumed;
            }
        });
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change queries getSearchText with the full current text. For example,
                // typing "sh" queries "s" and then "sh".
                customAdapter = new CustomAdapter(Activity_Search_Page.this, ShopApp.db.getSearchText(s));
                searchTextList.setAdapter(customAdapter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        menuBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon does the same as onBackPressed: it starts MainActivity explicitly
                // and finishes this screen instead of popping the stack.
                Intent intent = new Intent(Activity_Search_Page.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Activity_Search_Page.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Shows RowModelSearchText items by their search text. The list is fixed for each adapter,
     * since a new query replaces the whole adapter.
     */
    public class CustomAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;
        @Override
        public int getCount() {
            return rowItems.size();
        }

        @Override
        public void onClick(View arg0) {

        }
        int selectcount = 0;
        public class ViewHolder {
            public TextView txtSearch;

        }

        public CustomAdapter(Context context,List<RowModelSearchText> items) {
            this.context = context;
            this.rowItems = items;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public Object getItem(int position) {
            return rowItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return rowItems.indexOf(getItem(position));
        }

        List<RowModelSearchText> rowItems;
        private LayoutInflater inflater = null;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;
            // Rows are always inflated fresh; recycled views are not reused
            if (true) {
                vi = inflater.inflate(R.layout.list_row_search_text, null);
                holder = new ViewHolder();
                holder.txtSearch = (TextView) vi

                        .findViewById(R.id.txt_search);

                    vi.setTag(holder);

            } else {
                holder = (ViewHolder) vi.getTag();
            }
            final RowModelSearchText row_pos = rowItems.get(position);
            holder.txtSearch.setText(row_pos.getSearchText());
            final ViewHolder holder1 = holder;
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopApp.set_session("search", "Y");
                    // The query is read back from the row's TextView. It goes through the same
                    // session keys and insert_search_text as a typed search, but skips
                    // getSearchCount and the server fetch.
                    ShopApp.set_session("text", holder1.txtSearch.getText().toString());
                    ShopApp.db.insert_search_text(holder1.txtSearch.getText().toString());
                    Intent intent = new Intent(Activity_Search_Page.this, ActivityShopList.class);
                    startActivity(intent);
                    finish();
                }
            });
            search_rows.add(row_pos);
            return vi;
        }
    }
    /**
     * Shows a progress dialog on the UI thread and runs the server fetch for the session query
     * with "N" off that thread, then opens ActivityShopList.
     */
    private class HTTPSearchList extends AsyncTask<String, Void, String> {
        ProgressDialog pDialog;
        Boolean flag = false;
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(Activity_Search_Page.this);
            pDialog.setMessage("Getting Data...");
            if (flag == false) {
                pDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try{
                // Any exception is swallowed; flag keeps its earlier value and the task still
                // returns an empty string.
                flag = ShopApp.get_search_retailer_master_server_data(ShopApp.get_session("text"), "N");
            }
            catch(Exception e){
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed and the shop list opened whatever the fetch returned or
            // threw.
            pDialog.dismiss();
            Intent intent = new Intent(Activity_Search_Page.this, ActivityShopList.class);
            startActivity(intent);
            finish();
        }
    }


}
