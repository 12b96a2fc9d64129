/*
 * Shows one error report's details in a list. onCreateView reads an integer "id" argument. If the
 * report field already holds a report, it shows that report at once. Otherwise it shows a progress
 * bar and requests the report for that id. Every outcome, whether an immediate status result or
 * the later network result, goes into one MutableLiveData that an ErrorReportObserver watches for
 * as long as the view exists. onAttach must run first, because the adapter and layout manager are
 * built from the stored context.
 */
package com.lorvera.sharpmony.ui.errorreport;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import app.util.AppUtils;

import app.ui.viewmodel.ErrorReportDetailCallback;
import app.ui.viewmodel.ErrorReportContextHolder;
import app.net.model.ErrorReportDetailResult;
import app.model.ExerciseDetail;
import app.errorreport.ErrorReportDetailsAdapter;
import app.errorreport.ErrorReportObserver;
import app.viewmodel.ErrorReportViewModel;
import com.lorvera.sharpmony.R;

public class ErrorReportFragment extends Fragment {
    public Context context;
    public NavController navController;
    public RecyclerView recyclerView;
    public ErrorReportDetailsAdapter adapter;
    public ProgressBar progressBar;

    public ErrorReportViewModel viewModel;
    /**
     * When non-null at view creation, the adapter shows it directly and no request is made.
     */
    public ExerciseDetail report;

    /**
     * Last toast shown by showToast, kept so the next call can cancel it.
     */
    public Toast toast;

    /**
     * Cancels any toast still on screen so messages replace each other instead of queueing. Does
     * nothing while fragment.isVisible() is false.
     */
    public static void showToast(ErrorReportFragment fragment, String message) {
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
        navController = NavHostFragment.findNavController(this);
        Bundle args = getArguments();
        // Stays 0 when there are no arguments, and Bundle.getInt also returns 0 for a missing key,
        // so the request would then ask for id 0.
        int reportId = 0;
        if (args != null) {
            reportId = args.getInt("id");
        }
        adapter = new ErrorReportDetailsAdapter(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // Scoped to this fragment, unlike the list screen, which takes its view model from the
        // activity.
        viewModel = new ViewModelProvider(this).get(ErrorReportViewModel.class);

        if (report != null) {
            adapter.report = report;
            adapter.notifyDataSetChanged();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            ErrorReportContextHolder holder = viewModel.repository;
            // Single channel for every outcome: the offline and no-token branches set a value
            // synchronously here, and the network branch is filled later by
            // ErrorReportDetailCallback.
            MutableLiveData result = new MutableLiveData<>();
            int status;
            // Connectivity is tested before the token, so an offline device with no token gets
            // status 5, not 2.
            if (!AppUtils.isNetworkAvailable(holder.context)) {
                status = 5;
                result.setValue(ErrorReportDetailResult.ofCode(status));
            } else {
                String token = AppUtils.getAccessToken(holder.context);
                if (token != null) {
                    // The stored token is sent as a Bearer value, so a token abc goes out as
                    // "Bearer abc", together with the report id.
                    AppUtils.createApiService(null, holder.context).getErrorReport(reportId, "Bearer " + token)
                            .enqueue(new ErrorReportDetailCallback(holder, result));
                } else {
                    status = 2;
                    result.setValue(ErrorReportDetailResult.ofCode(status));
                }
            }
            // Registering after setValue still works, because LiveData hands its latest value to a
            // newly active observer; the view lifecycle owner stops delivery once the view is
            // destroyed.
            result.observe(getViewLifecycleOwner(), new ErrorReportObserver(this));
        }

        return rootView;
    }

    /**
     * onCreateView builds the adapter and layout manager from this field, so it must be set before onCreateView runs.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
