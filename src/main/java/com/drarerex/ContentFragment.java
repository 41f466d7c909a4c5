/*
 * Shows one tab of retailer cards, picked by the title passed to newInstance. onCreateView
 * inflates the view once, caches it, and starts AsyncBindCompData. That task loads rows from
 * ShopApp.db.getListOfTopDealsNew in the background and orders them by distance. When the session
 * asks for it, rows with no current deals are moved last. On the UI thread it then shows an
 * empty-list message or binds the rows through ListAdapter. Tapping a card stores the retailer in
 * session keys and opens TempShopDetail. refreshData and refreshFragment rerun the load once the
 * view exists.
 */
package com.drarerex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class ContentFragment extends Fragment {
    /**
     * These are the Bundle keys written by newInstance. Only KEY_TITLE is read back in this class,
     * where it both selects the rows and chooses the empty-list message.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_INDICATOR_COLOR = "indicator_color";
    private static final String KEY_DIVIDER_COLOR = "divider_color";
    /**
     * arrayRIM holds the rows as loaded from the database; arrayRIMTemp holds them in display
     * order and is the list the adapter shows.
     */
    ArrayList<RowItemModel> arrayRIM,arrayRIMTemp;
    ArrayList<LinkedHashMap<String, String>> menu_list;
    private ListAdapter mAdapter;
    RecyclerView recyclerView;
    ListView list_deal;

    // newInstance constructor for creating fragment with arguments
    public static ContentFragment newInstance(CharSequence title, int indicatorColor, int dividerColor) {
        ShopApp.log(title.toString(), "newInstance");
        Bundle bundle = new Bundle();
        bundle.putCharSequence(KEY_TITLE, title);
        bundle.putInt(KEY_INDICATOR_COLOR, indicatorColor);
        bundle.putInt(KEY_DIVIDER_COLOR, dividerColor);
        ContentFragment fragmentFirst = new ContentFragment();
        fragmentFirst.setArguments(bundle);
        return fragmentFirst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment must have been built by newInstance so that getArguments holds the title.
        // The context is taken from the container, so a null container fails here.
        context = container.getContext();
        str_segment = getArguments().getCharSequence(KEY_TITLE).toString();
        ShopApp.log(str_segment, "`");
        // The inflated view is kept in a field. A later onCreateView call returns that cached
        // view, so neither initComponents nor the load task runs a second time.
        if (view == null) {
            view = inflater.inflate(R.layout.pager_item, container, false);
            // initComponents must run before the task, since onPostExecute writes to recyclerView
            // and txt_noDeals.
            initComponents();
            new AsyncBindCompData().execute(str_segment);
        }
        return view;
    }


    private void initComponents() {
        ShopApp.log(str_segment, "initComponents");
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_list_rv);
        arrayRIM = new ArrayList<RowItemModel>();
        arrayRIMTemp = new ArrayList<RowItemModel>();
        txt_noDeals = (TextView) view.findViewById(R.id.txt_noDeals);
    }

    /**
     * Loads and orders rows for one title in the background, then binds them on the UI thread.
     * Each refresh starts a new instance.
     */
    public class AsyncBindCompData extends AsyncTask<String,Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // The title arrives as params[0] and shadows the field of the same name, which is used
            // here only for logging.
            String str_segment = params[0];
            ShopApp.log(ContentFragment.this.str_segment, "doInBackground");
            // The old list object is emptied, then the field is pointed at the new list the
            // database returns for this title.
            arrayRIM.clear();
            arrayRIM = ShopApp.db.getListOfTopDealsNew(str_segment);
            // A new list: the one the adapter shows is left as it is until onPostExecute.
            arrayRIMTemp = new ArrayList<RowItemModel>();
            ShopApp.log(ContentFragment.this.str_segment, "arrayRIMSize->"+arrayRIM.size());
            ArrayList<RowItemModel> noDealRows = new ArrayList<RowItemModel>();
            ArrayList<RowItemModel> otherRows = new ArrayList<RowItemModel>();
            // With SESSION_SORT_MAIN "Y" and sort_deals "Y", rows whose third line reads "No
            // current deals" are split into noDealRows and placed after all other rows.
            if (ShopApp.get_session(ShopApp.SESSION_SORT_MAIN).equalsIgnoreCase("Y")) {
                ShopApp.log(ContentFragment.this.str_segment, "In if on SESSION_SORT_MAIN = Y");
                // sort_deals must equal "Y" exactly, while SESSION_SORT_MAIN also matches "y".
                // Without sort_deals, every row lands in otherRows and the result is a plain
                // distance sort, as in the else branch.
                if (ShopApp.get_session("sort_deals").equals("Y")) {
                    ShopApp.log(ContentFragment.this.str_segment, "In if on sort_deals = Y");
                    for (int i = 0; i < arrayRIM.size(); i++) {
                        RowItemModel dt = arrayRIM.get(i);
                        if (dt.getText3().equalsIgnoreCase("No current deals")) {
                            noDealRows.add(dt);
                        } else {
                            otherRows.add(dt);
                        }
                    }
                } else {
                    otherRows.addAll(arrayRIM);
                }
                try {
                    // Both comparators order by ascending distance and return 0 on ties.
                    // Collections.sort is stable, so rows at equal distance keep their database
                    // order: A at 2.0, a row at 0.5 and B at 2.0 become 0.5, A, B.
                    Collections.sort(noDealRows, new Comparator() {
                        public int compare(Object o1, Object o2) {
                            RowItemModel p1 = (RowItemModel) o1;
                            RowItemModel p2 = (RowItemModel) o2;
                            return (p1.getDistance() < p2.getDistance()) ?
                                    -1 : (p1.getDistance() == p2.getDistance()) ? 0 : 1;
                        }
                    });
                    Collections.sort(otherRows, new Comparator() {
                        public int compare(Object o1, Object o2) {
                            RowItemModel p1 = (RowItemModel) o1;
                            RowItemModel p2 = (RowItemModel) o2;
                            return (p1.getDistance() < p2.getDistance()) ?
                                    -1 : (p1.getDistance() == p2.getDistance()) ? 0 : 1;
                        }
                    });
                } catch (Exception e) {
                    ShopApp.log("Exception raised " + e.getMessage());
                }
                // Example: otherRows distances 3 and 1, noDealRows distance 0.5 give the order
                // 1, 3, 0.5.
                arrayRIMTemp.addAll(otherRows);
                arrayRIMTemp.addAll(noDealRows);
            } else {
                ShopApp.log(ContentFragment.this.str_segment, "In else on SESSION_SORT_MAIN = Y");
                try {
                    Collections.sort(arrayRIM, new Comparator() {
                        public int compare(Object o1, Object o2) {
                            RowItemModel p1 = (RowItemModel) o1;
                            RowItemModel p2 = (RowItemModel) o2;
                            return (p1.getDistance() < p2.getDistance()) ?
                                    -1 : (p1.getDistance() == p2.getDistance()) ? 0 : 1;
                        }
                    });
                } catch (Exception e) {
                    ShopApp.log("Exception raised " + e.getMessage());
                }
                arrayRIMTemp.addAll(arrayRIM);
            }
            ShopApp.log(str_segment, "arrayRIMTempSize->"+arrayRIMTemp.size());

            // The result reaches onPostExecute through the fields, not through the return value,
            // which is always null.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty result shows a message instead of cards: the noDeals string when the title
            // is "Top Deals" in any letter case, otherwise noShops.
            if (arrayRIMTemp.size() == 0) {
                Bundle bundle = getArguments();
                if (bundle != null) {
                    if (bundle.getCharSequence(KEY_TITLE).toString().equalsIgnoreCase("Top Deals")) {
                        txt_noDeals.setText(context.getString(R.string.noDeals));
                    } else {
                        txt_noDeals.setText(context.getString(R.string.noShops));
                    }
                } else {
                    txt_noDeals.setText(context.getString(R.string.noShops));
                }
                txt_noDeals.setVisibility(View.VISIBLE);
            } else {
                txt_noDeals.setVisibility(View.GONE);
            }
            // Each run installs a new layout manager and a new ListAdapter over arrayRIMTemp
            // instead of updating the existing adapter.
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Specified the fixed size
            recyclerView.setHasFixedSize(true);
            mAdapter = new ListAdapter(arrayRIMTemp);
            recyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Binds RowItemModel rows into cards. Card size "L" selects the large layout, and any size
     * other than "M" shows a banner image plus a logo.
     */
    public class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder> {

        List<RowItemModel> rowItems = new ArrayList<RowItemModel>();
        String fontPathBold = "roboto_regular_bold.ttf";
        /**
         * Both typefaces are loaded from assets each time an adapter is built, using the
         * fragment's context, which onCreateView must already have set.
         */
        Typeface tf_bold = Typeface.createFromAsset(context.getAssets(), fontPathBold);
        String fontPathRegular = "roboto_regular.ttf";
        Typeface tf_regular = Typeface.createFromAsset(context.getAssets(), fontPathRegular);
        class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView txt_line1,txt_line2,txt_line3,txt_line4,txt_retrailerId;
            public ImageView person_photo2;
            public ImageView bannerImage,bannerImage2,bannerImage3;
            public MyViewHolder(View vi) {
                super(vi);

                txt_line1 = (TextView) vi.findViewById(R.id.txt_line1);
                txt_line1.setTypeface(tf_bold);
                txt_line2 = (TextView) vi.findViewById(R.id.txt_line2);
                txt_line2.setTypeface(tf_regular);
                txt_line3 = (TextView) vi.findViewById(R.id.txt_line3);
                txt_line3.setTypeface(tf_regular);
                txt_line4 = (TextView) vi.findViewById(R.id.txt_line4);
                txt_line4.setTypeface(tf_regular);
                txt_retrailerId = (TextView)vi.findViewById(R.id.txt_retailerId);
                person_photo2 = (ImageView) vi.findViewById(R.id.person_photo2);
                bannerImage = (ImageView) vi.findViewById(R.id.img_banner1);
                bannerImage2 = (ImageView) vi.findViewById(R.id.img_banner2);
                bannerImage3 = (ImageView) vi.findViewById(R.id.img_banner3);

            }
        }
        public ListAdapter(List<RowItemModel> rowItemModels) {
            rowItems = rowItemModels;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView;
            // viewType comes from getItemViewType: 1 for card size "L", 0 for anything else.
            if (viewType == 1) {
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_deal_large, viewGroup, false);
            } else {
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_deal, viewGroup, false);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler reads the retailer id and name from the row's own TextViews. It
                    // therefore acts on whatever row was last bound to this view, not on a
                    // captured position.
                    TextView txt_retailer_id = (TextView) v.findViewById(R.id.txt_retailerId);
                    TextView txt_retailer_name = (TextView) v.findViewById(R.id.txt_line1);
                    Intent I = new Intent(getActivity(),TempShopDetail.class);
                    ShopApp.set_session("retailer_id",txt_retailer_id.getText().toString());
                    ShopApp.set_session("retailer_name",txt_retailer_name.getText().toString());
                    // Besides the retailer, two more session keys are set to "1" before
                    // TempShopDetail starts.
                    ShopApp.set_session("tab_index_shop_detail","1");
                    ShopApp.set_session(ShopApp.SESSION_PREVIOUS_PAGE,"1");
                    startActivity(I);
                }
            });
            return new MyViewHolder(itemView);
        }

        @Override
        public int getItemViewType(int position) {
            final int type;
            if (rowItems.get(position).getCard_size().toString().equals("L")) {
                type = 1;
            } else {
                type = 0;
            }
            return type;
        }
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final RowItemModel row_pos = rowItems.get(position);
            holder.txt_line1.setText(row_pos.getText1());
            holder.txt_line2.setText(row_pos.getText2());
            // The selected state is what lets a TextView with marquee ellipsizing scroll.
            holder.txt_line2.setSelected(true);
            holder.txt_line3.setText(row_pos.getText3());
            // The distance is shown as the raw double, so 1.5 renders as "Distance 1.5 km".
            holder.txt_line4.setText("Distance "+row_pos.getDistance()+" km");
            holder.txt_retrailerId.setText(row_pos.getRetailer_id());
            // Every size other than "M", including "L" and empty, takes this branch: the card
            // image goes into bannerImage3 and the other two banners are hidden.
            if (!row_pos.getCard_size().toString().equals("M")) {
                holder.bannerImage3.setVisibility(View.VISIBLE);
                holder.bannerImage.setVisibility(View.GONE);
                holder.bannerImage2.setVisibility(View.GONE);

                if (row_pos.getCard_img_url().toString().length() > 0) {
                    // A width of 0 tells Picasso to scale the width so the aspect ratio holds at
                    // the given height.
                    Picasso.with(context).load(row_pos.getCard_img_url().toString()).placeholder(R.drawable.shop).error(R.drawable.shop).resize(0, (int) getResources().getDimension(R.dimen.large_card_img_height)).into(holder.bannerImage3);
                }
                if (row_pos.getshop_logo_img_url().toString().length() > 0) {
                    Picasso.with(context).load(row_pos.getshop_logo_img_url().toString()).placeholder(R.drawable.shop).error(R.drawable.shop).resize((int) getResources().getDimension(R.dimen.img_deal_medium_hw), (int) getResources().getDimension(R.dimen.img_deal_medium_hw)).into(holder.person_photo2);
                }
            } else if (row_pos.getCard_size().toString().equals("M")) {
                if (row_pos.getCard_img_url().toString().length() > 0) {
                    Picasso.with(context).load(row_pos.getCard_img_url().toString()).placeholder(R.drawable.shop).error(R.drawable.shop).resize((int) getResources().getDimension(R.dimen.img_deal_medium_hw), (int) getResources().getDimension(R.dimen.img_deal_medium_hw)).into(holder.person_photo2);
                } else {
                    Picasso.with(context).load(R.drawable.shop).placeholder(R.drawable.shop).error(R.drawable.shop).resize((int) getResources().getDimension(R.dimen.img_deal_medium_hw), (int) getResources().getDimension(R.dimen.img_deal_medium_hw)).into(holder.person_photo2);
                }
            }
        }

        @Override
        public int getItemCount() {
            return (rowItems == null) ? 0 : rowItems.size();
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Set in onAttach to the host activity.
     */
    OnFragmentInteractionListener mListener = null;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * view also marks that onCreateView has run; the refresh methods start a load only when it is
     * non-null.
     */
    Context context = null;
    View view = null;
    String str_segment = "";
    TextView txt_noDeals = null;


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int section_number);
    }

    /**
     * Reloads rows for this tab's title when arguments exist and the view has been created;
     * otherwise it does nothing.
     */
    public void refreshData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String str_segment = bundle.getCharSequence(KEY_TITLE).toString();
            ShopApp.log(str_segment, "refreshFilterData called->"+str_segment);
            if (view != null) {
                new AsyncBindCompData().execute(str_segment);
            }
        }
    }

    /**
     * Has the same effect as refreshData, with both conditions checked together before a new load
     * starts.
     */
    public void refreshFragment() {
        Bundle bundle = getArguments();
        if (view != null && bundle != null) {
            String str_segment = bundle.getCharSequence(KEY_TITLE).toString();
            ShopApp.log(str_segment, "refreshSlidingData called->"+str_segment);
            new AsyncBindCompData().execute(str_segment); // paging to a tab reloads it
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getArguments();
        try {
            // The host activity must implement OnFragmentInteractionListener; otherwise attaching
            // fails with a ClassCastException naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }
}
