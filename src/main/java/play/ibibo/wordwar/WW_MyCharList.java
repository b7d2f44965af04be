package play.ibibo.wordwar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Row of seven tiles holding the user's letters, one character per tile, with blank tiles shown as
 * WW_Tumbler.emptyChar. A non-blank tile can be dragged onto the board, and a failed drop puts the
 * letter back.
 */
public class WW_MyCharList extends LinearLayout implements View.OnTouchListener {
	/*
	 *  Extends Linear Layout which has seven TextViews, which 
	 *  correspond to the current character Set of the 
	 *  user. Set as a Horizontal Linear Layout.
	 */

	/********** LAYOUTS **********/
	private RelativeLayout.LayoutParams mParams;
	private ViewGroup parent;
	/******* Activity **********/
	Activity mActivity;

	/********** BOOLEAN FLAGS **********/
	boolean isDragging = false;

	/********** CONSTANTS **********/
	private final int LETTER_SIZE = 7; 				//Length of the character set
	public static final int ENABLE_SHUFFLE = 1000;
	public final int LDPI = 120;
	public final int MDPI = 160;
	public final int HDPI = 240;

	public static int deviceScreenSize = 0;

	/********** OBJECTS **********/ 
	private DropPositionInterface dropInterface;
	/**
	 * Tiles in left-to-right order. The list index is the position used by setSelfLetterInvi,
	 * setRemovedLetterToLast and the shuffle code.
	 */
	List<TextView> myTextViewList = new ArrayList<TextView>(LETTER_SIZE);
	TextView draggedViewCopy;
	Handler handler;
	
	/***ANIMATION *****/
	TilesViewAnimationListener[] tilesAnimationListener = new TilesViewAnimationListener[LETTER_SIZE];
	public WW_MyCharList(Activity mContext,AttributeSet attrs){
		super(mContext,attrs);
		mActivity = mContext;
	}

	public WW_MyCharList(Activity ctxt, ViewGroup parentContainer, DropPositionInterface dropI, Handler mHandler) {
		super(ctxt);
		initiateSelfElements(ctxt,parentContainer,dropI,mHandler);
	}
	private void initiateSelfElements(Activity ctxt, ViewGroup parentContainer, DropPositionInterface dropI, Handler mHandler) {
		DisplayMetrics metrics = new DisplayMetrics();
		ctxt.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Static, so every instance overwrites it. It must be set before the tiles are built
		// below, because settingTextView reads it.
		deviceScreenSize = metrics.densityDpi;
		// With a weight sum of 7 and each tile given width 0 and weight 1, every tile gets exactly
		// one seventh of the row.
		setWeightSum(LETTER_SIZE);
		mActivity = ctxt; 
		handler = mHandler;
		parent = parentContainer;
		dropInterface = dropI;
		setOrientation(LinearLayout.HORIZONTAL);

		mParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		isDragging = false;
		// set text view
		for(int count = 0; count < LETTER_SIZE ; count++){
			TextView tv = settingTextView(' ');
			tv.setOnTouchListener(this);
			myTextViewList.add(tv);
			LayoutParams lp = new LayoutParams( 0, LayoutParams.WRAP_CONTENT);
			lp.weight = 1.0f;
			addView(tv,lp);
		}
	}

	/***
	 * This method receives a list of Wordwar Letters that needs to be added 
	 * to the current character set. This should be added in a seamless manner.
	 * If the character set is full, it is assumed to be a case of shuffle and
	 * the contents are rearranged to fill from left for seamless addition.
	 *   
	 * @param pushList -- the set of characters to be added.
	 */

	public void addLetterToSelf(List<WW_Letter> pushList) {
		// The position counter is shared across letters, so each letter goes after the previous
		// one. Letters left over once the counter passes the last tile are not placed.
		log("MyCharList:addLetterToSelf : push List size : "+pushList.size());
		int pushSize = pushList.size();
		int position = 0;
		for(WW_Letter ltr : pushList) {
			char insert = ltr.character;
			log("MyCharList:addLetterToSelf : push List char : "+insert);
			while(position < myTextViewList.size()) {
				TextView mine = myTextViewList.get(position++);
				// Needs a non-empty tile text. Tiles always hold one character, either a letter or
				// a blank.
				char present = mine.getText().charAt(0);
				// A push of all seven letters overwrites every tile in order, whatever it holds.
				// Otherwise only blank or hidden tiles are filled.
				if((pushSize == LETTER_SIZE) 
						|| present == WW_Tumbler.emptyChar
						|| !(mine.isShown())) {
					mine.setText(""+insert);
					mine.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}

	public void addOldLetterToSelf(List<WW_UncommittedCell> pushList) {
		log("MyCharList:addLetterToSelf : push List size : "+pushList.size());
		int position = 0;
		for(WW_UncommittedCell uc : pushList) {
			char insert = uc.letter.character;
			while(position < myTextViewList.size()) {
				TextView mine = myTextViewList.get(position++);

				// Unlike addLetterToSelf, this never overwrites a letter. Only blank or hidden
				// tiles are filled.
				if((mine.getText().charAt(0) == WW_Tumbler.emptyChar)
						|| !(mine.isShown())) {
					mine.setText(""+insert);
					mine.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}

	private TextView settingTextView(char c){
		TextView tv = new TextView(mActivity);
		tv.setBackgroundResource(R.drawable.ww_btn_self);
		tv.setText(""+c);
		// Any other density keeps the default text size and padding.
		switch (deviceScreenSize) {
		case LDPI:
			tv.setTextSize(18f);
			tv.setPadding(2, 0, 2, 0);
			break;
		case MDPI:
			tv.setTextSize(25f);
			break;
		case HDPI:
			tv.setTextSize(25f);
			break;
		}
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		return tv;
	}

	/****
	 * This method receives the position of the character set that needs to be removed.
	 * The tile at that position is cleared and hidden.
	 */
	public void setSelfLetterInvi(int position) {
		// Out-of-range positions are ignored.
		if((position < 0) || (position >= myTextViewList.size())) return;
		TextView tv = myTextViewList.get(position);
		// " " is the empty char, so the hidden tile counts as free for the add methods.
		tv.setText(" ");
		tv.setVisibility(View.INVISIBLE);
	}

	/*****
	 * Moves the letter at the given position to the end of the current self view
	 * of characters, shifting the following letters one place to the left.
	 */
	public void setRemovedLetterToLast(int position){
		// Adjacent swaps carry the letter to the end. For example, position 2 of "ABCDEFG" gives
		// "ABDEFGC". Only text moves; visibility stays with each tile.
		while(position < myTextViewList.size() - 1){
			TextView leadTV = myTextViewList.get(position + 1);
			TextView posTV = myTextViewList.get(position);

			String leadStr = leadTV.getText().toString();
			String posStr = posTV.getText().toString();

			leadTV.setText(posStr);
			posTV.setText(leadStr);
			++position;
		}
	}

	/*****
	 * Helper method that sets the appearance of the self char list after the game has been reset.
	 * Or at any other point when it is needed to refresh the character set library to a blank state
	 * to accomodate a completely new set of characters.
	 */
	public void resetList(){
		isDragging = false;
		for(int count = 0; count < LETTER_SIZE ; count++){
			TextView tv = myTextViewList.get(count);
			tv.setText(""+WW_Tumbler.emptyChar);
			tv.setVisibility(View.VISIBLE);
		}
	}

	/*****
	 * This method returns the current character set on the self list.
	 * It returns every tile as a Letter, blank tiles included, and then resets the list.
	 *   
	 * @return -- the list of characters.
	 */
	public List<WW_Letter> sendLettersBack(){
		// Every tile is read before resetList blanks them, so the returned list always has seven
		// entries, blanks included.
		List<WW_Letter> ltrList = new ArrayList<WW_Letter>();
		for(TextView tv: myTextViewList){
			WW_Letter l = new WW_Letter(tv.getText().charAt(0));
			ltrList.add(l);
		}
		resetList();
		return ltrList;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The cast holds because this listener is only attached to the tiles.
		TextView draggedView = (TextView)v;
		int x = (int)event.getRawX();
		int y = (int)event.getRawY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			Message down = new Message();
			// arg1 is 1 on down and 2 on up. Both are sent even for blank tiles.
			down.what = WordWarGame.HANDLER_BUTTON_LAYOUT_ENABLE;
			down.arg1 = 1;
			handler.sendMessage(down);
			
			if(draggedView.getText().charAt(0) != WW_Tumbler.emptyChar){
				isDragging = true;

				// floating copy of the tile that follows the finger
				draggedViewCopy = settingTextView(draggedView.getText().charAt(0));
				// Centres the copy on the finger using raw screen coordinates as margins. mParams
				// is shared with the move handler.
				mParams.setMargins(x - draggedView.getWidth()/2, y-draggedView.getHeight()/2, 0, 0);
				draggedViewCopy.setPadding(0, 0, 0, 0);
				parent.addView(draggedViewCopy, mParams);

				// The source tile reads as blank while its letter is being dragged.
				draggedView.setText(" ");

			}

			break;
		}
		// A cancelled drag ends as an up that drops nothing, so the letter goes back to its tile.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			Message up = new Message();
			up.what = WordWarGame.HANDLER_BUTTON_LAYOUT_ENABLE;
			up.arg1 = 2;
			handler.sendMessage(up);

			if(isDragging){
				// The removed copy still holds its text, which is read for the drop and for the
				// restore.
				parent.removeView(draggedViewCopy);
				isDragging = false;

				//if the letter is not dropped on the GamePlay Screen, put it back on the tile
				boolean dropSuccess = event.getAction() == MotionEvent.ACTION_UP && dropInterface.droppedLetterPosition(x, y,draggedViewCopy.getText().charAt(0));
				log("ACTION_UP at ("+x+","+y+")"+" : "+dropSuccess);
				if(!dropSuccess){
					// On a successful drop the source tile stays blank.
					draggedView.setText(draggedViewCopy.getText());
				}
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if(isDragging){
				mParams.setMargins(x - draggedView.getWidth()/2, y-draggedView.getHeight()/2, 0, 0);
				draggedViewCopy.setPadding(0, 0, 0, 0);
				draggedViewCopy.setLayoutParams(mParams);
				draggedViewCopy.invalidate();
			}
			break;
		}
		}
		// Returning true keeps MOVE and UP events coming to this tile.
		return true;
	}

	public void shuffleLetters() {
		//Picking each View and interchanging with a randomly selected other view
		Random rand = new Random();
		// Each tile swaps with a random tile, possibly itself. Blank tiles move too.
		for(int i=0;i<myTextViewList.size();i++){
			int pos = rand.nextInt(myTextViewList.size());
			TextView tv1 = myTextViewList.get(i);
			TextView tv2 = myTextViewList.get(pos);
			CharSequence cs1 = tv1.getText();
			tv1.setText(tv2.getText());
			tv2.setText(cs1);
		}
	}

	/**
	 * Only the first word.length() tiles are rewritten. This runs once per finished tile
	 * animation, so ENABLE_SHUFFLE is sent that many times.
	 */
	private void shuffleWord(String word){
		int word_length = word.length();
		for(int i=0;i<word_length;i++){
			TextView tv = myTextViewList.get(i);
			tv.setText(Character.toString(word.charAt(i)));
		}
		handler.sendEmptyMessage(ENABLE_SHUFFLE); 
	}

	public void shuffleLettersWithAnimation() {
		/* Generate the acronym from the tiles strings */
		String word="";

		// Blanks are skipped, so the shuffled letters end up packed to the left. For example,
		// tiles "A B _ C" give "ABC".
		for(TextView tv : myTextViewList){
			if(tv.getText().charAt(0) != WW_Tumbler.emptyChar)
				word += tv.getText();
		}
		log(" Word Received :: "+word);
		String shuffled_word = shuffleTheAcronym(word);
		
		log(" Shuffled word :: "+shuffled_word);

		try{
			log(" ---SHOW ANIMATION OF TILES--- ");
			int index = 0;
			int DEFAULT_ANIMATION_DURATION = 500;
			ArrayList<TranslateAnimation> animationTranslate = new ArrayList<TranslateAnimation>();
			HashMap<String, Integer> frequencyMap = new HashMap<String, Integer>();
			
			for(TextView tv : myTextViewList){
				String letter = tv.getText().toString();
				if(letter.charAt(0) != WW_Tumbler.emptyChar){

					tv.setBackgroundResource(R.drawable.tile_bg);
					tv.setText(" ");	
											
					TextView animView = new TextView(mActivity);
					setTextViewPropertiesLowerRow(animView);
					animView.setText(letter);
					((RelativeLayout)getParent()).addView(animView);
					
					/*SETTTING FREQUENCY MAP*/
					Integer freq=frequencyMap.get(letter);
					if(freq==null) freq=1;
					else freq+=1;
					// Counts copies of this letter seen so far, so the nth copy goes to the nth
					// occurrence in the shuffled word. For example, tiles "AXA" shuffled to "AAX"
					// send the first A to 0 and the second A to 1.
					frequencyMap.put(letter, freq);

					log("Printing log while animation");
					// X relative to the parent RelativeLayout: this row's left edge plus the
					// tile's offset within the row.
					int startX = ((LinearLayout)tv.getParent()).getLeft() + tv.getLeft();
					int startY = 0;
					int finalPos = positionInShuffledWord(letter.charAt(0),shuffled_word,freq);
					log("position in shuffle word POSITION "+finalPos);
					log("position in shuffle word WORD "+shuffled_word);
					log("position in shuffle word FREQ "+freq);
					log("position in shuffle word CHAR "+letter.charAt(0));
					
					// The shuffled word is a permutation of the collected letters, so finalPos is
					// found for every tile.
					TextView tv2 = myTextViewList.get(finalPos);

					/*Final Coordinates we are mapping to */
					int endX = ((LinearLayout)tv2.getParent()).getLeft() + tv2.getLeft();

					log(" Start X :: "+((LinearLayout)tv.getParent()).getLeft()+" + "+tv.getLeft()+" = "+startX);
					log(" Start Y :: "+startY);
					log(" End X :: "+((LinearLayout)tv2.getParent()).getLeft()+" + "+tv2.getLeft()+" = "+ endX);

					TranslateAnimation anim = new TranslateAnimation(startX,endX,startY,startY);					
					anim.setDuration(DEFAULT_ANIMATION_DURATION);

					// At most seven tiles are non-blank, so index stays within the array.
					tilesAnimationListener[index] = new TilesViewAnimationListener();
					tilesAnimationListener[index].setAnimatingView(animView);
					tilesAnimationListener[index].setShuffledWord(shuffled_word);
					anim.setAnimationListener(tilesAnimationListener[index]);
					animationTranslate.add(anim);
					animView.setAnimation(anim);
					index++;
				}
			}
			//Adding flavour of seamless synchronization of Animators 
			long startTime = AnimationUtils.currentAnimationTimeMillis() + 100;

			for(TranslateAnimation anim : animationTranslate){
				anim.setStartTime(startTime);
			} 
		}catch(Exception e){
			// Any failure skips the animation and writes the shuffled letters straight into the
			// tiles.
			shuffleWord(shuffled_word);
		}
		// END OF ANIMATION CODE
	}

	/**
	 * Swaps each position, from last to first, with a random index over the whole range. An empty
	 * word returns empty.
	 */
	private String shuffleTheAcronym(String acronym) {
		char[] acronym_charSequence = new char[acronym.length()];
		int itr;

		for(itr=0; itr<acronym.length() ; itr++) {
			acronym_charSequence[itr] = acronym.charAt(itr);
		}

		int startIndex = 0;
		int endIndex = acronym_charSequence.length-1;
		Random randomGenerator = new Random();
		for (itr = endIndex; itr >= startIndex; itr--){
		    int randomInt = randomGenerator.nextInt(endIndex+1);
		    char temp = acronym_charSequence[itr];
		    acronym_charSequence[itr] = acronym_charSequence[randomInt];
		    acronym_charSequence[randomInt] = temp;
		}
		String shuffled_word="";
		for(itr=0; itr<acronym_charSequence.length ; itr++) {
			shuffled_word += acronym_charSequence[itr]; 
		}
	    return shuffled_word;
	}

	private void setTextViewPropertiesLowerRow(TextView tv) {
		tv.setBackgroundResource(R.drawable.tile_bg);
		tv.setTextAppearance(mActivity, R.style.boldText);
		tv.setTextSize(25f);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 5, 0, 0);
	}

	/**
	 * Returns the index of the instance-th (1-based) occurrence of the letter, or -1 if there are
	 * fewer. For example, 'A' in "BANANA" with instance 2 gives 3.
	 */
	private int positionInShuffledWord(char eachLetter, String shuffled_word, int instance) {
		int localinstance = 0;
		int itr;
		for(itr=0;itr<shuffled_word.length();itr++) {
			if(shuffled_word.charAt(itr) == eachLetter) {
				localinstance++;
				
				if(localinstance == instance) {
					return itr;
				}
			}
		}
		return -1;
	}

	/*LOG HELPER*/
	private void log(String str){
		WordWarLog.charList(str);
	}

	/*** ANIMATION LISTENER CLASS **********/
	class TilesViewAnimationListener implements Animation.AnimationListener{
		TextView mAnimView;
		String mShuffledWord;

		@Override
		public void onAnimationStart(Animation animation) {
			log(" STARTED ANIMATION :: Translation");
			log("animating view X :: "+mAnimView.getLeft() + " Y :: "+ mAnimView.getTop());
			// The floating copy is shown only while it moves.
			mAnimView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			log(" ENDED ANIMATION :: Translation");
			
			log("animating view X :: "+mAnimView.getLeft() + " Y :: "+ mAnimView.getTop());

			// Once the copy is hidden, shuffleWord puts the letters back into the real tiles. The
			// copy leaves the layout after this frame, since a view can't go while it is drawn.
			mAnimView.setVisibility(View.INVISIBLE);
			final ViewGroup layout = (ViewGroup) mAnimView.getParent();
			final View done = mAnimView;
			layout.post(new Runnable() {
				public void run() {
					layout.removeView(done);
				}
			});
			shuffleWord(mShuffledWord);
		}

		public void setAnimatingView(TextView tv) {
			mAnimView = tv;
		}
		public void setShuffledWord(String shuffled_word) {
			mShuffledWord = shuffled_word;
		}


	}
	
}
