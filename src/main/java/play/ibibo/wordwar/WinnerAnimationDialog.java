/*
 * Shows a round's winner in a dialog with the player's picture, name and a message, and tells the
 * game to play again through a handler. The game must call winnerAnimationDialogSettings before
 * show, because it stores the handler and builds the layout. show queues a delayed PLAY_AGAIN
 * message, and the play again button replaces it with one sent at once.
 */
package play.ibibo.wordwar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallavia.mpgplatform.UserInfo;

/*
 * Dialog that is popped up, when a round is over. The information about 
 * the winners is displayed with an animation inclosed with it.
 */

public class WinnerAnimationDialog extends Dialog{

	private Drawable mWinnerImage = null;
	private String mWinnerName,mWinnerMessage;
	public static final int PLAY_AGAIN = 2000;
	
	private Handler myHandler;
	
	/**
	 * Dropping the queued delayed message first means a click sends PLAY_AGAIN right away and the
	 * timer does not send it a second time.
	 */
	View.OnClickListener playAgainListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			myHandler.removeMessages(PLAY_AGAIN);
			myHandler.sendEmptyMessage(PLAY_AGAIN);
			
		}
	};
	
	public WinnerAnimationDialog(Context context) {
		super(context);
	}
	public WinnerAnimationDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * A null user leaves the name empty and the default user picture in place; the cancel listener
	 * runs when the dialog is dismissed by back or an outside touch.
	 */
	public void winnerAnimationDialogSettings(UserInfo userToShow,String winnerMessage, Handler handler,DialogInterface.OnCancelListener cancelDialogListener){
		mWinnerMessage=winnerMessage;
		if(userToShow == null){
			mWinnerName = "";
			mWinnerImage = null;
		}
		else{
			mWinnerName = userToShow.getDisplayName();
			mWinnerImage = userToShow.getDrawable();
		}
		
		myHandler = handler;
		setCancelable(true);
		setOnCancelListener(cancelDialogListener);
		
		initUI();
	}
	
	private void initUI(){
		// Android accepts window features only before content is set, so this call has to come
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.winner_anim);		
		ImageView img = (ImageView)findViewById(R.id.WinnerAnimUser); 
		if(mWinnerImage != null)
			img.setImageDrawable(mWinnerImage);
		else
			img.setImageResource(R.drawable.userpic);
		TextView winnerNameView = (TextView)findViewById(R.id.WinnerAnimName);
		TextView winnerMessageView = (TextView)findViewById(R.id.WinnerAnimMessage);
		
		winnerNameView.setText(mWinnerName);
		winnerMessageView.setText(mWinnerMessage);
		((ImageButton)findViewById(R.id.playAgain)).setOnClickListener(playAgainListener);
	}
	
	@Override
	public void show() {
		super.show();
		//Sending PLAY_AGAIN to the parent after a delay.
		Message messageToParentInitial = new Message();
		messageToParentInitial.what = PLAY_AGAIN;
		// After seven seconds the game receives PLAY_AGAIN even when nobody presses the button.
		myHandler.sendMessageDelayed(messageToParentInitial, 7000);
		//Removed again when the play again button is clicked
	}	
}
