/*
 * Lists error reports in a RecyclerView with vertical dividers and passes itself to the adapter as
 * its ListItemListener. On view creation it either shows a reports list already held in the field,
 * or it shows a progress bar and fetches all reports with the stored access token. The offline,
 * missing-token and network outcomes all go into one MutableLiveData observed by
 * ErrorReportListObserver. onAttach must store the context before onCreateView runs. The view
 * model comes from the activity's scope, so one instance lasts as long as the activity.
 */
package com.lorvera.sharpmony.ui.errorreport;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.util.AppUtils;

import app.ui.viewmodel.ErrorReportContextHolder;
import app.ui.viewmodel.ErrorReportsCallback;
import app.net.model.ErrorReportsResult;
import app.model.ExerciseSummary;
import app.errorreport.ErrorReportListAdapter;
import app.errorreport.ErrorReportListObserver;
import app.viewmodel.ErrorReportViewModel;
import com.lorvera.sharpmony.R;

import java.util.List;

/**
 * A Fragment representing a list of Exercises with errors.
 */
public class ErrorReportListFragment extends Fragment
        implements ErrorReportListAdapter.ListItemListener {

    public Context context;
    public NavController navController;
    public RecyclerView recyclerView;
    public ErrorReportListAdapter adapter;
    public ProgressBar progressBar;
    public LinearLayout emptyView;

    public ErrorReportViewModel viewModel;
    /**
     * When non-null at view creation, the adapter is filled from it and no request is sent.
     */
    public List<ExerciseSummary> reports;

    /**
     * Last toast shown by showToast, kept so the next call can cancel it.
     */
    public Toast toast;

    /**
     * Cancels any toast still on screen so a new message replaces it. Does nothing while
     * fragment.isVisible() is false.
     */
    public static void showToast(ErrorReportListFragment fragment, String message) {
        if (fragment.isVisible()) {
            if (fragment.toast != null) {
                fragment.toast.cancel();
            }
            fragment.toast = Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_LONG);
            fragment.toast.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_errorreport_list, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerview_errorreports);
        progressBar = rootView.findViewById(R.id.pb_loading_indicator);
        emptyView = rootView.findViewById(R.id.empty_list);
        navController = NavHostFragment.findNavController(this);

        // The fragment itself is passed as the adapter's ListItemListener.
        adapter = new ErrorReportListAdapter(context, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Adds a vertical item decoration built from context.
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayout.VERTICAL));
        recyclerView.setAdapter(adapter);

        // Scoped to the activity
        viewModel = new ViewModelProvider(getActivity()).get(ErrorReportViewModel.class);

        if (reports != null) {
            adapter.reports = reports;
            // The whole list is swapped at once, so every row is redrawn with
            // notifyDataSetChanged.
            adapter.notifyDataSetChanged();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            ErrorReportContextHolder holder = viewModel.repository;
            // The offline and missing-token results are set synchronously below; the network
            // result is set later by ErrorReportsCallback.
            MutableLiveData result = new MutableLiveData<>();
            int status;
            // Network is checked first, so an offline device without a token gets status 5 rather
            // than 2.
            if (!AppUtils.isNetworkAvailable(holder.context)) {
                status = 5;
                result.setValue(ErrorReportsResult.ofCode(status));
            } else {
                String token = AppUtils.getAccessToken(holder.context);
                if (token != null) {
                    // Unlike the detail screen, no report id is passed, only the token as a Bearer
                    // value.
                    AppUtils.createApiService(null, holder.context).getErrorReports("Bearer " + token)
                            .enqueue(new ErrorReportsCallback(holder, result));
                } else {
                    status = 2;
                    result.setValue(ErrorReportsResult.ofCode(status));
                }
            }
            // LiveData delivers a value already set above to this observer once it is active;
            // tying it to the view lifecycle stops updates after the view is destroyed.
            result.observe(getViewLifecycleOwner(), new ErrorReportListObserver(this));
        }

        return rootView;
    }

    /**
     * onCreateView builds the adapter, layout manager and decoration from this field, so it must be set
     * before onCreateView runs.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
