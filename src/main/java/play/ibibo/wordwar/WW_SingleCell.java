package play.ibibo.wordwar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/*
 *this class is the basic block which contains all the changes and update the cell 
 *is a child for TextView
 *the variable in the class are
 * cellElement 			-: cellElement should be the actual letter inside the cell
 *speciality 			-: the speciality of the cell
 *ownership				-: the ownership of the letter
 * */
public class WW_SingleCell extends TextView{
	private WW_Letter cellElement;
	private CELL_TYPE speciality;
	private CELL_CONTROL ownership = CELL_CONTROL.NONE;
	private boolean isCommitted=false;
	private Context mContext;

	public WW_SingleCell(Context context, AttributeSet attrs, int defStyle, CELL_TYPE ct) {
		// THIS AND OTHERS ARE REQUIRED IF THE CLASS IS DERIVED FROM THE ANDROID'S VIEWS.
		super(context, attrs, defStyle);
		mContext=context;
		instantiateLetter(ct);
	}

	public WW_SingleCell(Context context, AttributeSet attrs, CELL_TYPE ct) {
		super(context, attrs);
		mContext=context;
		instantiateLetter(ct);
	}

	public WW_SingleCell(Context context, CELL_TYPE ct) {
		super(context);
		mContext=context;
		instantiateLetter(ct);
	}

	/**
	 * Shared by all constructors. NONE and RED have their own backgrounds; every other type uses
	 * the start background.
	 */
	private void instantiateLetter(CELL_TYPE ct){
		cellElement = new WW_Letter();
		speciality = ct;
		setTextSize(15f);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setText(""+cellElement.character);
		if(speciality == CELL_TYPE.NONE) {
			setBackgroundResource(R.drawable.cb_none);
		}else if(speciality == CELL_TYPE.RED) {
			setBackgroundResource(R.drawable.cb_corner);
		}else {
			setBackgroundResource(R.drawable.cb_start);
		}
		setPadding(1, 1, 1, 1);
	}
	public WW_Letter getCellElement() {
		return cellElement;
	}
	public void setCellElement(char c, int backGround) {
		WW_Letter l = new WW_Letter();
		l.character = c;
		setCellElement(l, backGround);
	}
	/**
	 * Keeps the given letter object itself. The shown text is set from it now and is not updated
	 * by later changes to the letter.
	 */
	public void setCellElement(WW_Letter cellElement,int backGround) {
		this.cellElement = cellElement;
		setText(""+this.cellElement.character);
		setTextColor(Color.WHITE);
		this.setTextAppearance(mContext, R.style.boldText);
		setCellBackGround(backGround);
	}

	public CELL_CONTROL getOwnership() {
		return ownership;
	}

	public void setOwnership(CELL_CONTROL cc) {
		this.ownership = cc;
	}

	public boolean isCommitted() {
		return isCommitted;
	}

	public void setCommitted(boolean isCommitted) {
		this.isCommitted = isCommitted;
	}
	public CELL_TYPE getSpeciality() {
		return speciality;
	}

	/**
	 * -1 restores the background for this cell's type. Any other value is used as a drawable
	 * resource id.
	 */
	public void setCellBackGround(int backGround) {
		if(backGround != -1) {
			setBackgroundResource(backGround);
		}else{	
			if(speciality == CELL_TYPE.NONE) {
				setBackgroundResource(R.drawable.cb_none);
			}else if(speciality == CELL_TYPE.RED) {
				setBackgroundResource(R.drawable.cb_corner);
			}else{
				setBackgroundResource(R.drawable.cb_start);
			}
		}
	}
}
