package com.drarerex;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The drawer of the main screens (a native fragment in their layouts): the user's name, email and
 * image, and the city's categories, each with its sub segments ("All" first). A pick opens the
 * shop list of that sub segment.
 */
public class NavigationDrawerFragment extends Fragment {

    private static final String NAME = "name";

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ExpandableListView mDrawerList;
    private TextView txtUserName, txtUserEmail;
    private ImageView imgAvatar;
    private List<Map<String, String>> groupData;
    private List<List<Map<String, String>>> childData;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        txtUserName = (TextView) view.findViewById(R.id.txtUserName);
        txtUserEmail = (TextView) view.findViewById(R.id.txtUserEmail);
        imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
        mDrawerList = (ExpandableListView) view.findViewById(R.id.drawerList);
        mDrawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                selectItem(groupPosition, childPosition);
                return true;
            }
        });
        return view;
    }

    /**
     * The hosts hide their toolbar and open the drawer from their own menu button, so the toolbar
     * gets no drawer toggle.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        bindDrawerList();
        // The categories arrive with the first sync, which may end after setup: reload on open.
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                bindDrawerList();
            }
        });
    }

    /** Category name to its sub segment names, keyed by name as getShopList looks them up. */
    private void bindDrawerList() {
        groupData = new ArrayList<Map<String, String>>();
        childData = new ArrayList<List<Map<String, String>>>();
        Map<String, String> categories = ShopApp.db.getDrawerCategoryList();
        for (Map.Entry<String, String> category : categories.entrySet()) {
            groupData.add(row(category.getKey()));
            List<Map<String, String>> children = new ArrayList<Map<String, String>>();
            for (String subSegmentName : ShopApp.db.getDrawerSubsegmentList(category.getValue()).keySet()) {
                children.add(row(subSegmentName));
            }
            childData.add(children);
        }
        mDrawerList.setAdapter(new SimpleExpandableListAdapter(getActivity(),
                groupData, android.R.layout.simple_expandable_list_item_1, new String[]{NAME}, new int[]{android.R.id.text1},
                childData, android.R.layout.simple_list_item_1, new String[]{NAME}, new int[]{android.R.id.text1}));
    }

    private static Map<String, String> row(String name) {
        Map<String, String> row = new HashMap<String, String>();
        row.put(NAME, name);
        return row;
    }

    void selectItem(int groupPosition, int childPosition) {
        // ActivityShopList reads these in segment mode; its filtered list (Database) needs "search" "N".
        ShopApp.set_session("segmentName", groupData.get(groupPosition).get(NAME));
        ShopApp.set_session("subSegmentName", childData.get(groupPosition).get(childPosition).get(NAME));
        ShopApp.set_session("search", "N");
        closeDrawer();
        mCallbacks.onNavigationDrawerItemSelected(groupPosition);
        Intent intent = new Intent(getActivity(), ActivityShopList.class);
        // A shop list already open is replaced by the new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void setUserData(String name, String email, Bitmap avatar) {
        txtUserName.setText(name);
        txtUserEmail.setText(email);
        imgAvatar.setImageBitmap(avatar);
    }
}
