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

import b.o.c.m;
import b.r.q;
import b.r.z;
import b.v.b.l;

import app.util.AppUtils;

import app.ui.viewmodel.ErrorReportContextHolder;
import app.ui.viewmodel.ErrorReportsCallback;
import app.net.model.ErrorReportsResult;
import app.model.ExerciseSummary;
import app.errorreport.ErrorReportListAdapter;
import app.errorreport.ErrorReportListObserver;
import app.viewmodel.ProfileViewModel;
import com.lorvera.sharpmony.R;

import java.util.List;

/**
 * A Fragment representing a list of Exercises with errors.
 */
public class ErrorReportListFragment extends m
        implements ErrorReportListAdapter.ListItemListener {

    /**
     * Lists exercises that have error reports. Items are reported through ListItemListener.
     */
    public Context context;
    public NavController navController;
    public RecyclerView recyclerView;
    public ErrorReportListAdapter adapter;
    public ProgressBar progressBar;
    public LinearLayout emptyView;

    public ProfileViewModel viewModel;
    public List<ExerciseSummary> reports;

    public Toast toast;

    /**
     * Cancels any toast still on screen so a new message replaces it. Does nothing while
     * fragment.L() is false.
     */
    public static void showToast(ErrorReportListFragment fragment, String message) {
        if (fragment.L()) {
            if (fragment.toast != null) {
                fragment.toast.cancel();
            }
            fragment.toast = Toast.makeText(fragment.g(), message, Toast.LENGTH_LONG);
            fragment.toast.show();
        }
    }

    @Override
    public View W(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_errorreport_list, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_errorreports);
        progressBar = rootView.findViewById(R.id.pb_loading_indicator);
        emptyView = rootView.findViewById(R.id.empty_list);
        navController = NavHostFragment.L0(this);

        adapter = new ErrorReportListAdapter(context, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Adds a vertical item decoration built from l.
        recyclerView.g(new l(context, LinearLayout.VERTICAL));
        recyclerView.setAdapter(adapter);

        // Scoped to the activity
        viewModel = new z(g()).a(ProfileViewModel.class);

        // A list kept from an earlier view creation is shown directly. An empty but non-null list
        // is shown as is and is not fetched again.
        if (reports != null) {
            adapter.reports = reports;
            adapter.a.b();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            ErrorReportContextHolder holder = viewModel.repository;
            q result = new q<>();
            int status;
            // Failures post a status into result instead of returning, so the observer below
            // handles offline (5) and missing-token (2) the same way as a server reply.
            if (!AppUtils.isNetworkAvailable(holder.context)) {
                status = 5;
                result.l(ErrorReportsResult.fromStatus(status));
            } else {
                // The token is sent as a bearer credential. A null token means no request is made.
                String token = AppUtils.getAccessToken(holder.context);
                if (token != null) {
                    AppUtils.createApiService(null, holder.context).getErrorReports("Bearer " + token)
                            .t0(new ErrorReportsCallback(holder, result));
                } else {
                    status = 2;
                    result.l(ErrorReportsResult.fromStatus(status));
                }
            }
            // The observer is registered on every path, so results posted synchronously above
            // still reach it.
            result.f(G(), new ErrorReportListObserver(this));
        }

        return rootView;
    }

    /**
     * W builds the adapter, layout manager and decoration from this field, so it must be set
     * before W runs.
     */
    @Override
    public void P(Context context) {
        super.P(context);
        this.context = context;
    }
}
