package app.ui.handlers;

import android.view.View;

import app.editor.EditMode;

import com.lorvera.sharpmody.placeholder.Unused;
