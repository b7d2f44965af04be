/*
 * Builds a cancelable quit dialog with no title from a layout resource, optionally showing its two
 * image buttons, plus a variant that also fills a four-slot grid with other games from
 * GameManager. Each grid slot stores its game's package name as the view tag. Tapping a slot opens
 * that app or its market page and, inside a GameActivity, exits the game without returning to the
 * platform page.
 */
package com.tallavia.mpgplatform.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallavia.mpgplatform.GameManager;
import com.tallavia.mpgplatform.R;
import com.tallavia.mpgplatform.game.GameActivity;
import com.tallavia.mpgplatform.game.GameLog;
import com.tallavia.mpgplatform.model.Game;

import java.util.List;

public class DialogUtils {

	public static Dialog getQuitDialog(	final Activity activity, 
										int msgResId, 
										int buttonOkResId, 
										OnClickListener buttonOkListener, 
										int buttonCancelResId, 
										OnClickListener buttonCancelListener
										) {

		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_quit_with_more_games);
		dialog.setCancelable(true);

		TextView messageTopView = (TextView) dialog.findViewById(R.id.quit_game_message_top);
		messageTopView.setText(msgResId);

		// A resource id of 0 means no button: the view keeps whatever state the layout gives it
		// and gets no listener.
		if(buttonOkResId != 0)
		{
			ImageButton buttonOK = (ImageButton) dialog.findViewById(R.id.quit_game_yes);
			buttonOK.setImageResource(buttonOkResId);		
			buttonOK.setEnabled(true);
			buttonOK.setVisibility(View.VISIBLE);
			buttonOK.setOnClickListener(buttonOkListener);
		}

		if(buttonCancelResId != 0)
		{
			ImageButton buttonCancel = (ImageButton) dialog.findViewById(R.id.quit_game_no);
			buttonCancel.setImageResource(buttonCancelResId);		
			buttonCancel.setEnabled(true);
			buttonCancel.setVisibility(View.VISIBLE);
			buttonCancel.setOnClickListener(buttonCancelListener);
		}

		return dialog;
	}

	public static Dialog getQuitDialogWithMoreGames(final Activity activity, int msgResId, int buttonOkResId, OnClickListener buttonOkListener, int buttonCancelResId, OnClickListener buttonCancelListener) {
		Dialog dialog = getQuitDialog(activity, msgResId, buttonOkResId, buttonOkListener, buttonCancelResId, buttonCancelListener);

		// getMoreGames must return a non-null list; any size other than four leaves the grid as
		// the layout defines it.
		List<Game> games = GameManager.getInstance().getMoreGames();

		// the grid has exactly four items
		if(games.size() == 4)
		{
			dialog.findViewById(R.id.grid_more_games).setVisibility(View.VISIBLE);
			fillMoreGamesGrid(activity, dialog, games);
		}

		return dialog;
	}

	private static void fillMoreGamesGrid(final Activity activity, Dialog dialog, List<Game> games) {
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				GameLog.d("On Clicking Quit");
				// The package name comes from the tag set in the fill loop, so the two must stay
				// in step.
				GameUtils.openAppOrMarket(v.getContext(), (String)v.getTag());
				if(activity instanceof GameActivity) {
					((GameActivity)activity).goBackToPlatFromAfterExit = false;
					((GameActivity)activity).exitTheGame();
				}
			}
		};

		View[] items = new View[]{
				dialog.findViewById(R.id.item1),
				dialog.findViewById(R.id.item2),
				dialog.findViewById(R.id.item3),
				dialog.findViewById(R.id.item4)
		};

		// The loop is fixed at four to match the four item views; the caller's size check keeps
		// games.get(i) in range.
		for (int i = 0; i < 4; i++) {
			Game game = games.get(i);
			ImageView image = (ImageView)items[i].findViewById(R.id.image);
			TextView name = (TextView)items[i].findViewById(R.id.name);
			// Image loading goes through Game to GameManager, using the dialog's context.
			game.loadImage(dialog.getContext(), image);
			name.setText(game.name);
			items[i].setTag(game.getPackage());
			items[i].setOnClickListener(onClickListener);
		}

	}

}
