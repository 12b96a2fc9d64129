package app.ui.handlers;

import android.view.View;

import com.lorvera.sharpmody.placeholder.Unused;
