/*
 * Shows the category grid used both as a registration step and on the home screen, choosing the
 * adapter, background and extra behaviour by whether the host activity's class name contains
 * RegisterActivity or HomeActivity. Categories come from the local Category table through a
 * CursorLoader. They are fetched from the server with getClassTags when that table is empty and
 * the network is available, and again whenever a RefreshDataEvent arrives. populateCategories
 * turns the cursor into Category objects; for a logged-in home user it moves the stored interests
 * to the front with splitInterests and filterCategories before handing the list to the adapter.
 */
package com.callarix.app.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;
import com.callarix.R;
import com.callarix.api.ApiClient;
import com.callarix.app.activity.BaseActivity;
import com.callarix.app.adapter.HomeCategoryAdapter;
import com.callarix.app.adapter.PreferenceAdapter;
import com.callarix.config.AppConfig2;
import com.callarix.event.RefreshDataEvent;
import com.callarix.model.Category;
import com.callarix.model.UserInfo;
import com.callarix.network.NetworkManager;
import com.callarix.network.NetworkRequest;
import com.callarix.pb.SollanorProto;
import com.callarix.util.CommonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectPreferencesFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks {

    /**
     * Cast in onAttach and set to null in onDetach; onCreate, requestCategories and
     * populateCategories read it.
     */
    BaseActivity activity;
    GridView gridView;

    LinearLayout rootLayout;

    /**
     * Latest category request, cancelled both in onDestroyView and in onDetach.
     */
    public NetworkRequest categoryRequest;

    public BaseAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        requestManager.cancelRequest(categoryRequest);
        activity = null;
    }

    /**
     * onCreate reads activity, which onAttach has already set. An adapter is created only for the
     * two recognised hosts, and only the home host triggers refreshData with 7.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity.getClass().getName().contains("HomeActivity")) {
            ApiClient.refreshData(activity, 7);
        }
        if (activity.getClass().getName().contains("RegisterActivity")) {
            adapter = new PreferenceAdapter(activity, new ArrayList<Category>());
        } else if (activity.getClass().getName().contains("HomeActivity")) {
            adapter = new HomeCategoryAdapter(activity, new ArrayList<Category>());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // 本地没有类别且网络可用时请求类别
        if (new Select().from(Category.class).count() <= 0
                && CommonUtils.isNetworkAvailable(getActivity())) {
            requestCategories();
        }

        // rootView is kept across view recreation. A reused view is detached from its previous
        // parent before it is returned again, and the grid and adapter are bound only on first
        // inflation.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_reg_step3, null);
            gridView = (GridView) rootView.findViewById(R.id.reg_gv_preferences);
            rootLayout = (LinearLayout) rootView.findViewById(R.id.reg_llyt_parent);

            if (activity.getClass().getName().contains("RegisterActivity")) {
                // Only the registration host shows the category progress dialog here.
                activity.progressDialog.setMessage(R.string.cate_load);
                activity.progressDialog.show();
                rootLayout.setBackgroundResource(R.drawable.login_bg);
            } else if (activity.getClass().getName().contains("HomeActivity")) {
                rootLayout.setBackgroundColor(getResources().getColor(R.color.bg_color));
            }

            gridView.setAdapter(adapter);
        }

        // The loader is restarted only while the adapter is empty, so returning to a filled grid
        // does not reload it.
        if (adapter.getCount() <= 0)
            getActivity().getSupportLoaderManager().restartLoader(0, null, this);

        // Registered on every onCreateView and unregistered in onDestroyView; the two must stay
        // paired, since EventBus throws when an object already registered is registered again.
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
        NetworkManager.getInstance(getActivity()).cancelRequest(categoryRequest);
    }

    /**
     * Reloads from the local table and also always asks the server again, whatever the network
     * state or local count.
     */
    public void onEventMainThread(RefreshDataEvent mRefreshDataEvent) {
        Log.w("SelectPreferencesFragment", "onEventMainThread..");

        // 刷新DB & 网络
        getActivity().getSupportLoaderManager().restartLoader(0, null, this);
        requestCategories();
    }

    private void requestCategories() {
        SollanorProto.CSGetClassTags.Builder builder = SollanorProto.CSGetClassTags.newBuilder();
        String charsetName = AppConfig2.getTagsVersion(activity);
        // An empty version is sent when the table has no categories, and the stored tags version
        // otherwise, so a device without local categories never sends a stored version.
        if (new Select().from(Category.class).count() <= 0)
            builder.setVersion("");
        else
            builder.setVersion(charsetName);

        SollanorProto.CSGetClassTags csGetClassTags = builder.build();
        categoryRequest = ApiClient.getClassTags(activity, csGetClassTags,
                new ClassTagsCallback(this));
        NetworkManager.getInstance(activity).addRequest(categoryRequest);
    }

    /**
     * 将已选的类别排到前面
     */
    public ArrayList<Category> filterCategories(ArrayList<Category> cates, List<String> selectedCates) {
        // Reorders in two passes: first the selected categories in the order they appear in cates,
        // then the rest in their original order. Example: cates A, B, C, D with selection C, A
        // gives A, C, B, D. Matched objects are removed from cates itself, so the caller's list
        // changes. A null or empty selection returns cates unchanged, names matching nothing are
        // ignored, and the inner break stops a category being added twice when its name repeats in
        // the selection.
        if (selectedCates != null && selectedCates.size() != 0) {
            ArrayList<Category> result = new ArrayList<Category>();
            for (int i = 0; i < cates.size(); i++) {
                for (String category : selectedCates) {
                    if (category.equals(cates.get(i).name)) {
                        result.add(cates.get(i));
                        break;
                    }
                }
            }
            for (Category c : result) {
                cates.remove(c);
            }

            for (int j = 0; j < cates.size(); j++) {
                result.add(cates.get(j));
            }
            return result;
        }

        return cates;
    }

    /**
     * 按逗号拆分字符串，空串返回null
     */
    public List<String> splitInterests(String str) {
        // String.split drops trailing empty parts but keeps inner ones, so a,b, yields a and b,
        // while a,,b yields a, an empty string and b; spaces are not trimmed.
        List<String> result = null;
        if (TextUtils.isEmpty(str)) {
        } else {
            result = new ArrayList<String>();
            for (String s : str.split(",")) {
                result.add(s);
            }
        }
        return result;
    }

    // loader callbacks

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // Queries every row and column of the Category table through the ActiveAndroid content
        // provider, with no selection and no sort order.
        return new CursorLoader(activity,
                ContentProvider.createUri(Category.class, null),
                null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader arg0, Object data0) {
        Cursor data = (Cursor) data0;

        populateCategories(arg0, data);
    }

    @Override
    public void onLoaderReset(Loader arg0) {

    }

    public void populateCategories(Loader<Cursor> loader, Cursor data) {
        Log.w("SelectPreferencesFragment", "onLoadFinished...");

        // A load can finish after detach; returning here keeps the code below from reading a null
        // activity.
        if (isDetached() || activity == null)
            return;

        ArrayList<Category> categories = new ArrayList<Category>();
        // A null or empty cursor leaves the adapter's current data in place.
        if (data != null && data.getCount() > 0) {
            // A reused cursor may already be past its rows, so it is rewound to before the first
            // row before reading.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                Category category = new Category();
                category.loadFromCursor(data);
                categories.add(category);
            }

            // Only the home host with a logged-in user gets the reordering, and only when that
            // user's row exists locally.
            if (activity.getClass().getName().contains("HomeActivity")
                    && AppConfig2.isLoggedIn(activity)) { // 若用户已登录
                // 从userInfoTable中load选过的
                UserInfo currentUser = UserInfo.loadByUserId(AppConfig2
                        .getUserId(activity));

                if (currentUser != null) {
                    // 已选的类别排在前面
                    categories = filterCategories(categories,
                            splitInterests(currentUser.interest));
                }

            }

            // Each cast matches the adapter class that onCreate chose for the same host name.
            if (activity.getClass().getName().contains("RegisterActivity")) {
                ((PreferenceAdapter) adapter).setData(categories);
            } else if (activity.getClass().getName().contains("HomeActivity")) {
                ((HomeCategoryAdapter) adapter).setData(categories);
            }

            adapter.notifyDataSetChanged();
        }
    }
}
