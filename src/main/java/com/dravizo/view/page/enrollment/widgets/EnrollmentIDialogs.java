/*
 * Builds the app's dialogs and keeps a count of running progress requests that shows or hides a
 * spinner in the header of the view passed to the constructor. The three dialog factories create
 * information, progress and yes/no prompt dialogs from the caller's context and return them
 * unshown. progress(boolean) finds the spinner view on first use. It hides the right header
 * container and starts the rotation when the count reaches 1, and reverses both when the count
 * returns to 0. Each progress(true) call therefore needs a matching progress(false).
 */
package com.dravizo.view.page.enrollment.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.R;

public class EnrollmentIDialogs
{
	/**
	 * Root view in which the header container and spinner are looked up; set once in the
	 * constructor.
	 */
	@NonNull
	private final View mView;
	
	/**
	 * Number of progress(true) calls not yet matched by progress(false); isInProgress reports
	 * whether it is nonzero.
	 */
	private int mUseCount;
	/**
	 * Spinner view, null until the first progress(boolean) call looks it up, so the animation
	 * helper does nothing before then.
	 */
	private View mProgressBar;

	public EnrollmentIDialogs(@NonNull final View mainView)
	{
		this.mView = mainView;
	}
	

	
	/**
	 * With true, starts an endless linear full turn about the view's centre at 1200 ms per turn,
	 * unless an animation is already attached, so repeated calls never stack rotations; with
	 * false, cancels any attached animation.
	 */
	@UiThread
	private void setRefreshButtonAnimatingRun(final boolean status)
	{
		if (this.mProgressBar == null)
		{
			return;
		}
		final Animation animation = this.mProgressBar.getAnimation();
		if (status)
		{
			if (animation != null)
			{
				return;
			}
			final RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setInterpolator(new LinearInterpolator());
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setRepeatMode(Animation.RESTART);
			rotate.setDuration(1200);
			this.mProgressBar.startAnimation(rotate);
		}
		else if (animation != null)
		{
			animation.cancel();
		}
	}
	
	public Dialog information(final Context context, final String message)
	{
		
		final AlertDialog dialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert).create();
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Without an inflater the dialog gets no custom layout, only the cancel settings below.
		if (inflater != null)
		{
			final View layout = inflater.inflate(R.layout.dialog_message, null);
			final TextView text = (TextView) layout.findViewById(R.id.dialog_message_id);
			text.setText(message);
			final ImageView image = (ImageView) layout.findViewById(R.id.custom_image);
			image.setImageDrawable(context.getResources().getDrawable(R.drawable.action_information));
			dialog.setView(layout, 0, 0, 0, 0);
		}

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	
	public boolean isInProgress()
	{
		return this.mUseCount != 0;
	}

	public Dialog progress(final Context context, final String title, final String message)
	{
		final AlertDialog dialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog_Alert).setCancelable(false).create();
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null)
		{
			final View layout = inflater.inflate(R.layout.dialog_progress, null);
			final TextView textT = (TextView) layout.findViewById(R.id.dialog_title_id);
			textT.setText(title);
			final TextView textM = (TextView) layout.findViewById(R.id.dialog_message_id);
			textM.setText(message);
			dialog.setView(layout, 0, 0, 0, 0);
		}
		return dialog;
	}

	/**
	 * Counts nested progress requests; the header spinner shows while at least one is active.
	 */
	public void progress(final boolean status)
	{
		// Calls true, true, false, false give counts 1, 2, 1, 0, so only the outer pair changes
		// the header.
		this.mUseCount += status ? 1 : -1;
		if (this.mProgressBar == null)
		{
			this.mProgressBar = this.mView.findViewById(R.id.header_refresh_view_id);
		}
		// Also reached when the count drops from 2 to 1; the views are already in this state, and
		// the animation guard keeps the running rotation.
		if (this.mUseCount == 1)
		{
			this.mView.findViewById(R.id.header_right_container_id).setVisibility(View.INVISIBLE);
			this.setRefreshButtonAnimatingRun(true);
			this.mProgressBar.setVisibility(View.VISIBLE);
		}
		else if (this.mUseCount == 0)
		{
			this.setRefreshButtonAnimatingRun(false);
			this.mProgressBar.setVisibility(View.GONE);
			this.mView.findViewById(R.id.header_right_container_id).setVisibility(View.VISIBLE);
		}
	}

	public Dialog prompt(final Context context, final String message, final String actionPositive, final String actionNegative, final DialogInterface.OnClickListener onActionListener)
	{
		// Delegates with an empty title.
		return this.prompt(context, message, actionPositive, actionNegative, onActionListener, "");
	}

	public Dialog prompt(final Context context, final String message, final String actionPositive, final String actionNegative, final DialogInterface.OnClickListener onActionListener, String title)
	{
		// Both buttons share one listener, which tells them apart by the which argument it
		// receives; setCancelable(false) forces a choice.
		return new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert).setCancelable(false).setTitle(title).setMessage(message).setPositiveButton(actionPositive, onActionListener).setNegativeButton(actionNegative, onActionListener).create();
	}

	public void resetProgress()
	{
		// Only the counter is cleared; the header visibility and spinner animation are left as
		// they are.
		this.mUseCount = 0;
	}
}
