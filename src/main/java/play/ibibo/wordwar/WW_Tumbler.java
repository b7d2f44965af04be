/*
 * Keeps a bag of one hundred letter tiles (for example nine A, twelve E and one Q) and hands them
 * out at random, taking each drawn tile out of the bag. Letters given back through pushLetters
 * join the bag again, and reloadLetters discards everything and builds the full set anew. The
 * static emptyChar, a space, is the blank a tile shows when it holds no letter, and
 * getEmptyLetters builds lists of such blanks.
 */
package play.ibibo.wordwar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WW_Tumbler {		
	List<WW_Letter> unusedletters; 	//Active Library 
	public static final char emptyChar = ' ';

	public WW_Tumbler() {
		loadLetter();
	}

	/**
	 * A fresh list replaces the old one, so any letters still in the bag or pushed back are
	 * dropped; that is what makes reloadLetters a full reset.
	 */
	private void loadLetter() {
		unusedletters = new ArrayList<WW_Letter>();
		makeLetters('A',9);
		makeLetters('B',2);
		makeLetters('C',2);
		makeLetters('D',4);
		makeLetters('E',12);
		makeLetters('F',2);
		makeLetters('G',3);
		makeLetters('H',2);
		makeLetters('I',9);
		makeLetters('J',1);
		makeLetters('K',1);
		makeLetters('L',4);
		makeLetters('M',2);
		makeLetters('N',6);
		makeLetters('O',8);
		makeLetters('P',2);
		makeLetters('Q',1);
		makeLetters('R',6);
		makeLetters('S',4);
		makeLetters('T',6);
		makeLetters('U',4);
		makeLetters('V',2);
		makeLetters('W',2);
		makeLetters('X',1);
		makeLetters('Y',2);
		makeLetters('Z',3);
	}
	private void makeLetters(char c,int amt) {
		for(int i=1;i<=amt;i++) {
			WW_Letter l = new WW_Letter(c);
			unusedletters.add(l);
		}
	}
	public List<WW_Letter> getLetters(int size) {
		//Pick @size number of letters from the list and return.
		List<WW_Letter> list = null;
		// Returns null only when size is zero or less and the bag is empty; otherwise a list comes
		// back, possibly empty. When the request meets or exceeds what is left, the whole bag is
		// handed over: with three tiles left and a request for seven, all three are returned and
		// the bag ends empty.
		if((size > 0) || (unusedletters.size()>0)) {
			list = new ArrayList<WW_Letter>();
			if(size >= unusedletters.size()){
				// iterate over a copy, as letters are removed from the library
				for(WW_Letter ltr : new ArrayList<WW_Letter>(unusedletters)) {
					log("Letter Used CASE 1 : "+ltr.character);
					list.add(ltr);
					unusedletters.remove(ltr);
				}
			}
			else {
				for(int i=0;i<size;i++) {
					Random rand = new Random();
					int indexToPick = rand.nextInt(unusedletters.size());
					WW_Letter ltr = unusedletters.get(indexToPick);
					log("Letter Used CASE 2 : "+ltr.character);
					list.add(ltr);
					unusedletters.remove(ltr);
				}
			}
		}
		return list;
	}       
	public void pushLetters(List<WW_Letter> pushList) {
		for(WW_Letter ltr : pushList) {
			unusedletters.add(ltr);
		}
	}

	public void reloadLetters(){
		loadLetter();
	}

	/**
	 * Gives null for a size of zero or less; a size of seven gives seven separate blank letters.
	 */
	public static List<WW_Letter> getEmptyLetters(int size) {
		List<WW_Letter> pickList = null;
		//Pick @size number of empty letters and return.
		if(size > 0) {
			pickList = new ArrayList<WW_Letter>();
			for(int count = 1; count <= size; count++){
				pickList.add(new WW_Letter(emptyChar));
			}
		}
		return pickList;
	}

	/*LOG HELPER*/
	private void log(String str){
		WordWarLog.tumbler(str);
	}

}
