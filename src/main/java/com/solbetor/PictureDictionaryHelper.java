/*
 * Serves Arabic dictionary entries and their pictures from a SQLite file copied out of the app's
 * assets. The constructor copies the asset on first run and opens the database. searchTerms and
 * findTerms pick a numbered table pair with getDictionaryIndex, normalize the input with
 * normalizeTerm, and turn the rows from queryByTermNT into BookRecordTest objects. getPicture
 * picks its table the same way and decodes the blob from getPictureCursor into a Bitmap. The table
 * names are mutable fields shared by all of these, so queryByTermNT and getPictureCursor search
 * whichever table the most recent search or picture call chose.
 */
package com.solbetor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.arabic.text.ArabicLetters;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

// Looks up dictionary entries and their pictures in the bundled picture dictionary database.
public class PictureDictionaryHelper extends SQLiteOpenHelper {
	/**
	 * Used by copyDatabase to open the asset and to find the database path.
	 */
	public final Context context;
	/**
	 * Column names shared by the SQL builders and the getColumnIndex lookups; queryByTermNT
	 * selects them in the order term, termNT, definitionE, definitionF, picN, and the positional
	 * reads in searchTerms depend on that order.
	 */
	private static String termColumn = "term";
	private static String termNTColumn = "termNT";
	private static String definitionFColumn = "definitionF";
	private static String definitionEColumn = "definitionE";
	private static String picNColumn = "picN";
	private static String pictureColumn = "picture";
	/**
	 * Current table names, overwritten by each search or picture call with the number from
	 * getDictionaryIndex; for example, index 2 gives Kidsdictionary2 and pictureDictionary2. The
	 * initial 13 applies only until the first such call.
	 */
	private String kidsTableName="Kidsdictionary13";
	private String pictureTableName="pictureDictionary13"; 
	/**
	 * Connection used by every query; set by the constructor and replaced by open2.
	 */
	private SQLiteDatabase database;

	// Constructor for DBHelper
	public PictureDictionaryHelper(Context context) {
		// This file name must match the one copyDatabase writes and the one the existence check
		// below tests, or the copied asset would not be the database that gets opened.
		super(context, "picDictDBVM9.sqlite", null, 1);
		// Must be assigned before onCreate is called below, because copyDatabase reaches the
		// assets and the database path through it.
		this.context = context;
		// The bundled asset is copied to the app's database path before the first open only;
		// later helpers open the copy already there.
		if (!context.getDatabasePath("picDictDBVM9.sqlite").exists())
			onCreate(null);
		// Runs even when the copy failed, because onCreate prints its exceptions and swallows
		// them.
		database = getWritableDatabase();
	}

	/**
	 * Overwrites the database file at the app's database path with the "test1.sqlite" asset. Any
	 * existing contents are replaced.
	 */
	private void copyDatabase() throws IOException {
		//Open your local db as the input stream

		InputStream myInput = context.getAssets().open("test1.sqlite");

		System.out.println("myInput");

		//Open the db file as the output stream
		File dbFile = context.getDatabasePath("picDictDBVM9.sqlite");
		// Creates the databases directory, which may not exist yet on a fresh install; without it
		// the FileOutputStream constructor would throw FileNotFoundException.
		dbFile.getParentFile().mkdirs();
		OutputStream myOutput = new FileOutputStream(dbFile);

		System.out.println("myOutput");

		// transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		int length;
		// Copies in 1 KB chunks; read returns -1 at the end of the stream, which ends the loop.
		// Writing only length bytes keeps a short final chunk from adding leftover bytes from the
		// previous pass.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();	
	}



	// Selects the picture with the given number from the current picture table; null when nothing matches.
	public Cursor getPictureCursor(int picNum){
		Cursor mCursor=null;
		System.out.println("picNum: "+picNum);
		String sql = "SELECT " +
				pictureColumn +
				" FROM " +
				pictureTableName +
				" WHERE picN = ?";

		// The picture number is bound as a string parameter, so 42 is sent as "42". The table name
		// is concatenated from pictureTableName, so it is the table chosen by the last getPicture,
		// searchTerms or findTerms call, or pictureDictionary13 before any of them.
		mCursor = database.rawQuery(sql, new String[] {""+picNum});
		if(mCursor != null) {
			System.out.println("mCursor not null ");
			// Moves to the first row so callers can read it at once and iterate with a do-while;
			// getCount then decides whether the cursor or null is returned.
			mCursor.moveToFirst();
			int count1 = mCursor.getCount();
			System.out.println("[[[[[[[[[[[[[[[[[[[[   count1: "+count1);
			if(count1 == 0) {
				// The empty cursor is closed here, so a null return leaves nothing to close; a
				// non-null cursor belongs to the caller, who must close it.
				mCursor.close();
				mCursor=null;
			}
		} 
		return mCursor;
	}

	/**
	 * Returns the picture stored under number picN in the pictureDictionary table chosen by the
	 * term's first letter. It returns null when no row matches or when the stored bytes cannot be
	 * decoded.
	 */
	public Bitmap getPicture(String term, int picN){
		// The term must be non-empty or substring throws StringIndexOutOfBoundsException; when it
		// starts with the two-character prefix it needs at least three characters, because the
		// letter is then taken from the third character.
		String firstLetter = term.substring(0,1);
		// When the term starts with these two characters, they are skipped before taking the
		// first letter.
		if(term.startsWith("\u0627\u0644"))
			firstLetter = term.substring(2,term.length()).substring(0,1);
		System.out.println("first letter:"+firstLetter);
		// The character is passed as it is, without normalizeTerm or the base-form conversion that
		// findTerms applies.
		int index = getDictionaryIndex(firstLetter);

		
		// Assigning this field also redirects any later direct call to getPictureCursor.
		pictureTableName = "pictureDictionary"+index;
		System.out.println("TABLE_PIC_Definitions: "+pictureTableName);


		Bitmap theImage = null;
		Cursor mCursor = getPictureCursor(picN);

		if(mCursor != null)
		{
			// The do-while is safe because a non-null cursor is already on a row. Every matching
			// row is decoded and only the last result is kept; decodeStream returns null for bytes
			// it cannot decode, and that null overwrites any earlier image.
			do {
				byte[] blob_pic = mCursor.getBlob(mCursor.getColumnIndex(pictureColumn)); 
				theImage = BitmapFactory.decodeStream(new ByteArrayInputStream(blob_pic));
			}
			while(mCursor.moveToNext());
			// Closed here because getPictureCursor gives the caller ownership of a non-null
			// cursor.
			mCursor.close();
		}
		else
			System.out.println("*************mcur is null");

		if(theImage == null){
			System.out.println("*************theImage is null");
		}
		return theImage;
	}



	// Open this widget. Now you can read data from database
	public PictureDictionaryHelper open2() {
		// This replaces the database opened by the constructor.
		database = getReadableDatabase();
		String pathstr = context.getDatabasePath("picDictDBVM9.sqlite").toString();
		System.out.println("pathstr: "+pathstr);
		System.out.println("dictDBHelper open");
		// Returns this so a query call can be chained onto open2.
		return this;
	}

	// Searches the term and the term without its first two letters.
	// Output: List of BookRecordTest objects that match the words searching for
	public ArrayList<BookRecordTest> searchTerms(String term) {

		// Entries matching the full term come first in this list, followed by those matching the
		// shortened term.
		ArrayList<BookRecordTest> records = new ArrayList<BookRecordTest>();

		// Cursor object to hold values from database when selecting the term being searched for
		Cursor mcur;

		// Cursor object holding values from database when selecting the term without its first two letters
		Cursor mcur2;
		// Drops the first two characters whether or not they are the prefix, so the term needs at
		// least three characters or the next substring throws; a five-character term leaves three
		// in str.
		String str = term.substring(2,term.length());
		String firstLetter = str.substring(0, 1);
		if(firstLetter.length()>1)
			System.out.println("firstLetter.length()>1 "+firstLetter.length());
		System.out.println("first letter:"+firstLetter);
		// The table pair is chosen from str's first character, which is the term's third, and both
		// queries below search that same table.
		int index = getDictionaryIndex(firstLetter);
	
		kidsTableName = "Kidsdictionary"+index;
		pictureTableName = "pictureDictionary"+index;
		
		
		System.out.println("termNT: "+term);
		System.out.println("termNT count: "+term.length());
			// The term is normalized before the query because queryByTermNT matches the termNT
			// column by exact equality.
			mcur =  queryByTermNT(normalizeTerm(term));
			
			System.out.println("mcur " +mcur);

			String termNTWithNOAl = normalizeTerm(str);
			System.out.println("termNTWithNOAl: "+termNTWithNOAl);
					
			mcur2 = queryByTermNT(termNTWithNOAl);
			
			
			System.out.println("mcur2 " +mcur2);
			// A non-null cursor from queryByTermNT holds at least one row and is already on it, so
			// the do-while reads that row before advancing.
			if(mcur != null){
				do
				{
					// construct and populate a new BookRecordTest object with the current returned value
					String term1;
					String termN;
					String definitionF;
					String definitionE;
					int picN;
					System.out.println("mcur hasnext");
							// Columns are found by name here, so this loop does not depend on the
							// SELECT order.
							term1 = mcur.getString(mcur.getColumnIndex(termColumn));
							System.out.println("mcur hasnext 1");
							termN = mcur.getString(mcur.getColumnIndex(termNTColumn));
							System.out.println("mcur hasnext 2");
							definitionF = mcur.getString(mcur.getColumnIndex(definitionFColumn));
							System.out.println("mcur hasnext 3");
							definitionE = mcur.getString(mcur.getColumnIndex(definitionEColumn));
							System.out.println("mcur hasnext 4");
							picN = mcur.getInt(mcur.getColumnIndex(picNColumn)); 
					System.out.println("first Dic term1: "+term1+"termN: "+termN+"def: "+definitionE);
			
					BookRecordTest b = new BookRecordTest();
					b.setBook(term1,termN,definitionF,definitionE, picN);
					
					// Nothing removes duplicates, so a row matched by both queries is added twice.
					records.add(b);

				} while (mcur.moveToNext());

				mcur.close();
			}
			if(mcur2 != null){
				do
				{
					// Only logged; the SELECT in queryByTermNT yields five columns.
					int columnCount = mcur2.getColumnCount();
					
					System.out.println("columnCount: "+columnCount);
					// construct and populate a new BookRecordTest object with the current returned value
					String term1;
					String termN;
					String definitionF;

					int picN;
					String definitionE;
					System.out.println("mcur2 hasnext");
							// Reads by position, relying on queryByTermNT's SELECT order: 0 is
							// term, 1 is termNT, 3 is definitionF and 4 is picN. Reordering that
							// SELECT would silently swap fields here but not in the name-based
							// loop above.
							term1 = mcur2.getString(0);
			
							System.out.println("mcur hasnext 1");
							termN = mcur2.getString(1);
			
							System.out.println("mcur hasnext 2");
							definitionF = mcur2.getString(3);
			
							System.out.println("mcur hasnext 3");
							picN = mcur2.getInt(4); 
							// definitionE is read from column 2
							System.out.println("mcur hasnext 4");
							definitionE = mcur2.getString(2);
							
					
					System.out.println("Second Dic term1: "+term1+"termN: "+termN+"def: "+definitionE);
			
					BookRecordTest b = new BookRecordTest();
					// setBook takes definitionF before definitionE, the same argument order as in
					// the first loop.
					b.setBook(term1,termN,definitionF,definitionE, picN);
					records.add(b);

				} while (mcur2.moveToNext());

				// Each cursor is closed only after its rows are copied into records, which stays
				// usable after the close.
				mcur2.close();
			}

		
		// return the list of BookRecordTest that contain all variations of the term being typed
		return records;

	} 

	// Searches the term and the term prefixed with "\u0627\u0644".
	public ArrayList<BookRecordTest> findTerms(String term){
		ArrayList<BookRecordTest> records = new ArrayList<BookRecordTest>();

		// Cursor object to hold values from database when selecting the term being searched for
		Cursor mcur;

		// Cursor object holding values from database when selecting the prefixed term
		Cursor mcur2; 

		// An empty term makes substring throw StringIndexOutOfBoundsException here.
		String firstLetter = term.substring(0, 1);
		// Converted with ArabicLetters.toBaseForm before the index lookup, unlike searchTerms and
		// getPicture, which pass the character as they find it.
		firstLetter = ArabicLetters.toBaseForm(firstLetter);
		System.out.println("first letter: "+firstLetter);
		int index = getDictionaryIndex(firstLetter);
		System.out.println("dictIndex: "+index);
		// Both queries below search this one table, chosen from the unprefixed term's first
		// letter, so a prefixed entry is found only if it is stored in that same numbered table.
		kidsTableName = "Kidsdictionary"+index;
		pictureTableName = "pictureDictionary"+index;
		System.out.println("TABLE_Definitions: "+kidsTableName);
		// Normalized once and used for both lookups. The prefix is added after normalization, so
		// it reaches the query unchanged.
		String termNT = normalizeTerm(term);

		mcur =  queryByTermNT(termNT);
		System.out.println("mcur " +mcur);

		mcur2 =  queryByTermNT("\u0627\u0644"+termNT);

		System.out.println("mcur2 " +mcur2);
		// Both loops read columns by name, and records lists plain-term matches before prefixed
		// ones.
		if(mcur != null){
			do
			{
				// construct and populate a new BookRecordTest object with the current returned value
				String term1;
				String termN;
				String definitionF;
				String definitionE;
				int picN;
				System.out.println("mcur hasnext");
						term1 = mcur.getString(mcur.getColumnIndex(termColumn));
						termN = mcur.getString(mcur.getColumnIndex(termNTColumn));

						definitionF = mcur.getString(mcur.getColumnIndex(definitionFColumn));
						definitionE = mcur.getString(mcur.getColumnIndex(definitionEColumn));
						picN = mcur.getInt(mcur.getColumnIndex(picNColumn)); 
				
				
				System.out.println("first Dic term1: "+term1+"termN: "+termN+"def: "+definitionF);
		
				BookRecordTest b = new BookRecordTest();
				b.setBook(term1,termN,definitionF, definitionE, picN);
				records.add(b);


			} while (mcur.moveToNext());

			// Closed after its rows are copied, as queryByTermNT leaves closing to the caller.
			mcur.close();
		}
		if(mcur2 != null){
			do
			{

				// construct and populate a new BookRecordTest object with the current returned value
				String term1;
				String termN;
				String definitionF;
				String definitionE;
				int picN;
				System.out.println("mcur2 hasnext");
				term1 = mcur2.getString(mcur2.getColumnIndex(termColumn));
				System.out.println("mcur hasnext 1");
				termN = mcur2.getString(mcur2.getColumnIndex(termNTColumn));
				System.out.println("mcur hasnext 2");
				definitionF = mcur2.getString(mcur2.getColumnIndex(definitionFColumn));
				System.out.println("mcur hasnext 3");
				definitionE = mcur2.getString(mcur2.getColumnIndex(definitionEColumn));
				System.out.println("mcur hasnext 4");
				picN = mcur2.getInt(mcur2.getColumnIndex(picNColumn)); 

				System.out.println("Second Dic term1: "+term1+"termN: "+termN+"def: "+definitionF);
		
				BookRecordTest b = new BookRecordTest();
				b.setBook(term1,termN,definitionF, definitionE, picN);
				records.add(b);

			} while (mcur2.moveToNext());

			mcur2.close();
		}


		return records;

	}
	// Close the database connection
	public void closeDictionary() {
		// SQLiteOpenHelper.close closes the open database, so the helper has to be reopened, for
		// example with open2, before another query.
		close();
		System.out.println("dictDBHelper close");
	}

	// Searches the current Kidsdictionary table by the termNT column.
	// Output: Cursor with the columns term, termNT, definitionE, definitionF and picN, or null when nothing matches.
	public Cursor queryByTermNT(String termNT){


		//mCursor is the cursor that will be returned.
		Cursor mCursor = null;
		// termNT is bound as a parameter, while the table name comes from kidsTableName: whatever
		// the last searchTerms or findTerms call set, or Kidsdictionary13 before either has run.
		System.out.println("termNT: "+termNT);

		// Sql statement to be executed 
		String sql = "SELECT " +
				termColumn +
				"," +
				termNTColumn +
				"," +
				definitionEColumn+
				"," +
				definitionFColumn +
				"," +
				picNColumn+
				" FROM " +
				kidsTableName +
				" WHERE termNT = ?";

		// execute query on database
		mCursor = database.rawQuery(sql, new String[] {termNT});
		if(mCursor != null) {
			System.out.println("mCursor not null ");
			// Moves to the first row, which every caller's do-while loop needs before its first
			// read.
			mCursor.moveToFirst();
			int count1 = mCursor.getCount();
			System.out.println("[[[[[[[[[[[[[[[[[[[[   count1: "+count1);
			if(count1 == 0) {
				// Closing the empty cursor here means callers close only the cursors they receive.
				mCursor.close();
				mCursor=null;
			}

		} 

		return mCursor;

	}

	// Maps the first letter of a term to the number of the dictionary table holding it; falls back to 1.
	public int getDictionaryIndex(String firstLetter){
		// Starts at 1, so a character that matches no branch gets the same index as one that
		// matches the first branch.
		int index=1;
		System.out.println("firstLetter "+firstLetter);
		System.out.println("firstLetter number compare: "+firstLetter.compareTo("\u0627"));
		if(firstLetter.equals("\u0627")
				|| firstLetter.compareTo("\u0627")==63590 || firstLetter.compareTo("\u0627")==63591
				|| firstLetter.compareTo("\u0627")==0){
			index =1;
			System.out.println("index must be: "+index);
		}
		else if(firstLetter.equals("\u0628") || firstLetter.equals("\u062a") 
				|| firstLetter.compareTo("\u0628")==0 || firstLetter.compareTo("\u0628")==63593 || firstLetter.compareTo("\u0627")==63595
				|| firstLetter.compareTo("\u062a")==63597 || firstLetter.compareTo("\u0627")==63601 || firstLetter.compareTo("\ufe8f")==0|| firstLetter.compareTo("\ufe95")==0  || firstLetter.compareTo("\ufe8f")==0 || firstLetter.compareTo("\u062a")== 0){
			index = 2;
			System.out.println("index must be: "+index);
		}
		else if(firstLetter.equals("\u062c") || firstLetter.equals("\u062b") 
				|| firstLetter.equals("\u062d")
				|| firstLetter.compareTo("\u062c")==63603 || firstLetter.compareTo("\u0627")==63609 || firstLetter.compareTo("\ufe9d")==0 
				|| firstLetter.compareTo("\u062d")==63606 || firstLetter.compareTo("\u0627")==63613 || firstLetter.compareTo("\ufea1")==0
				|| firstLetter.compareTo("\u062b")==63600 || firstLetter.compareTo("\u0627")==63605 || firstLetter.compareTo("\ufe99")==0 ){
			index = 3;
			System.out.println("index must be: "+index);
		}
		else if(firstLetter.equals("\u062f") || firstLetter.equals("\u0630") 
				|| firstLetter.equals("\u062e")
				|| firstLetter.compareTo("\u062f")==63610 || firstLetter.compareTo("\u0627")==63619 || firstLetter.compareTo("\u062f")==0
				|| firstLetter.compareTo("\u0630")==63611 || firstLetter.compareTo("\u0627")==63621 || firstLetter.compareTo("\u0630")==0
				|| firstLetter.compareTo("\u062e")==63609 || firstLetter.compareTo("\u0627")==63617 || firstLetter.compareTo("\ufea5")==0){
			index = 4;
			System.out.println("index must be: "+index);
		}
		else if(firstLetter.equals("\u0631") || firstLetter.equals("\u0632")
				|| firstLetter.compareTo("\u0631")==63612 || firstLetter.compareTo("\u0627")==63623 || firstLetter.compareTo("\u0631")==0
				|| firstLetter.compareTo("\u0632")==63613 || firstLetter.compareTo("\u0627")==63625 || firstLetter.compareTo("\u0632")==0){
			index = 5;
			System.out.println("index must be: "+index);
		}
		else if(firstLetter.equals("\u0633") || firstLetter.equals("\u0634") 
				|| firstLetter.compareTo("\u0633")==63616 || firstLetter.compareTo("\u0627")==63629 || firstLetter.compareTo("\ufeb1")==0
				|| firstLetter.compareTo("\u0634")==63619 || firstLetter.compareTo("\u0627")==63633 || firstLetter.compareTo("\ufeb5")==0){
			index = 6;
			System.out.println("index must be: "+index);
		}
		else if(firstLetter.equals("\u0635") || firstLetter.equals("\u0636") || firstLetter.equals("\u0637") 
				|| firstLetter.equals("\u0638") 
				|| firstLetter.compareTo("\u0635")==63622 || firstLetter.compareTo("\u0627")==63637 || firstLetter.compareTo("\ufeb9")==0
				|| firstLetter.compareTo("\u0636")==63625 || firstLetter.compareTo("\u0627")==63641 || firstLetter.compareTo("\ufebd")==0
				|| firstLetter.compareTo("\u0637")==63628 || firstLetter.compareTo("\u0627")==63645 || firstLetter.compareTo("\ufec1")==0
				|| firstLetter.compareTo("\u0638")==63631 || firstLetter.compareTo("\u0627")==63649 || firstLetter.compareTo("\ufec5")==0){ 
			index = 7;
			System.out.println("index must be: "+index);
		}
		else if(firstLetter.equals("\u0639") || firstLetter.equals("\u063a") 
				|| firstLetter.compareTo("\u0639")==0 || firstLetter.compareTo("\u0639")==63634 || firstLetter.compareTo("\u0627")==63653 || firstLetter.compareTo("\ufec9")==0 || firstLetter.compareTo("\u063a")==63637 
				|| firstLetter.compareTo("\ufecd")==0|| firstLetter.compareTo("\u0627")==63657){
			index = 8;
			System.out.println("index must be: "+index);
		}
		else if(firstLetter.equals("\u0641") || firstLetter.equals("\u0642") 
				|| firstLetter.compareTo("\u0641")==63634 || firstLetter.compareTo("\u0627")==63661 || firstLetter.compareTo("\ufed1")==0 || firstLetter.compareTo("\u0641")==0 || firstLetter.compareTo("\u0642")==63637 
				|| firstLetter.compareTo("\u0627")==63665 || firstLetter.compareTo("\ufed5")==0){
			index = 9;
			System.out.println("index must be: "+index);
		}
		else if(firstLetter.equals("\u0643") || firstLetter.equals("\u0644") 
				|| firstLetter.compareTo("\u0643")==63640 || firstLetter.compareTo("\u0627")==63669 || firstLetter.compareTo("\ufed9")==0 || firstLetter.compareTo("\u0644")==63643 || firstLetter.compareTo("\u0627")==63673 || firstLetter.compareTo("\ufedd")==0){
			index = 10;
			System.out.println("index must be: "+index);
		}
		else if(firstLetter.equals("\u0645")
				|| firstLetter.compareTo("\u0645")==63646 || firstLetter.compareTo("\u0627")==63677 || firstLetter.compareTo("\ufee1")==0){
			index = 11;
			System.out.println("index must be: "+index);
		}
		else if(firstLetter.equals("\u0646") || firstLetter.equals("\u0647") 
				|| firstLetter.compareTo("\u0646")==0 || firstLetter.compareTo("\u0646")==63649 || firstLetter.compareTo("\u0627")==63681 || firstLetter.compareTo("\ufee5")==0 || firstLetter.compareTo("\u0647")==63652 || firstLetter.compareTo("\u0627")==63685 || firstLetter.compareTo("\ufee9")==0) {
			index = 12;
			System.out.println("index must be: "+index);
		}
		else if(firstLetter.equals("\u0648") || firstLetter.equals("\u064a") 
				|| firstLetter.compareTo("\u0648")==63653 || firstLetter.compareTo("\u0648")==0|| firstLetter.compareTo("\u0627")==63687
				|| firstLetter.compareTo("\u064a")==63657 || firstLetter.compareTo("\u0627")==63693 || firstLetter.compareTo("\ufef1")==0) {
			index = 13;
			System.out.println("index must be: "+index);
		}
		else{
			System.out.println("default index must be: 0");
		}
		// Always between 1 and 13, since every branch and the default assign a value in that
		// range; callers append it to the table-name prefixes.
		return index;
	}

	// Maps Arabic presentation forms to the plain letters; characters without a mapping are dropped.
	public String normalizeTerm(String str){
		// An empty string skips the loop and returns an empty result.
		int strLen = str.length();
		// start runs from 1 to strLen and each pass takes the single char before it, so a
		// five-char string is visited as five one-char substrings, in order.
		int start = 1;
		System.out.println("str: "+str);
		// Built by concatenation, with one appended piece for each matched char.
		String result ="";
		for(; start<=strLen;start++)
		{
			String curr = str.substring(start-1,start);
			System.out.print("currentLetter: "+curr+" \u0627 "+curr.compareTo("\u0627"));
			// True only for a difference of exactly 6; it only logs and does not affect the
			// result.
			if(curr.compareTo("\u0627")>5 && curr.compareTo("\u0627")<7){
				System.out.print("we have hamza: "+curr.compareTo("\u0627")) ;
			}

			if(curr.compareTo("\u0627")==63590 || curr.compareTo("\u0627")==63591 || curr.compareTo("\u0627")==63580 || curr.compareTo("\u0627")==63581 || curr.compareTo("\u0627")==63584 || curr.compareTo("\u0627")==63585|| curr.compareTo("\u0627")==63578) {
				result+="\u0627";
			}
			else if(curr.compareTo("\u0627")==63593 || curr.compareTo("\u0627")==63592 || curr.compareTo("\u0627")==63594 || curr.compareTo("\u0627")==63595) {
				result+="\u0628";
			}
			else if(curr.compareTo("\u0627")==63598 || curr.compareTo("\u0627")==63599 || curr.compareTo("\u0627")==63600 || curr.compareTo("\u0627")==63601) {
				result+="\u062a";
			}
			else if(curr.compareTo("\u0627")==63597 || curr.compareTo("\u0627")==63596) {
				result+="\u0629";
			}
			else if(curr.compareTo("\u0627")==63602 || curr.compareTo("\u0627")==63603 || curr.compareTo("\u0627")==63604 || curr.compareTo("\u0627")==63605) {
				result+="\u062b";
			}
			else if(curr.compareTo("\u0627")==63606 || curr.compareTo("\u0627")==63607 || curr.compareTo("\u0627")==63608 || curr.compareTo("\u0627")==63609) {
				result+="\u062c";
			}
			else if(curr.compareTo("\u0627")==63610 || curr.compareTo("\u0627")==63611 || curr.compareTo("\u0627")==63612 || curr.compareTo("\u0627")==63613) {
				result+="\u062d";
			}
			else if(curr.compareTo("\u0627")==63614 || curr.compareTo("\u0627")==63615 || curr.compareTo("\u0627")==63616 || curr.compareTo("\u0627")==63617) {
				result+="\u062e";
			}
			else if(curr.compareTo("\u0627")==63618 || curr.compareTo("\u0627")==63619) {
				result+="\u062f";
			}
			else if(curr.compareTo("\u0627")==63620 || curr.compareTo("\u0627")==63621) {
				result+="\u0630";
			}
			else if(curr.compareTo("\u0627")==63622 || curr.compareTo("\u0627")==63623) {
				System.out.println("contains r");
				result+="\u0631";
			}
			else if(curr.compareTo("\u0627")==63624 || curr.compareTo("\u0627")==63625) {
				result+="\u0632";
			}
			else if(curr.compareTo("\u0627")==63626 || curr.compareTo("\u0627")==63627 || curr.compareTo("\u0627")==63628 || curr.compareTo("\u0627")==63629) {
				result+="\u0633";
			}
			else if(curr.compareTo("\u0627")==63630 || curr.compareTo("\u0627")==63631 || curr.compareTo("\u0627")==63632 || curr.compareTo("\u0627")==63633) {
				result+="\u0634";
			}
			else if(curr.compareTo("\u0627")==63634 || curr.compareTo("\u0627")==63635 || curr.compareTo("\u0627")==63636 || curr.compareTo("\u0627")==63637) {
				result+="\u0635";
			}
			else if(curr.compareTo("\u0627")==63638 || curr.compareTo("\u0627")==63639 || curr.compareTo("\u0627")==63640 || curr.compareTo("\u0627")==63641) {
				result+="\u0636";
			}
			else if(curr.compareTo("\u0627")==63642 || curr.compareTo("\u0627")==63643 || curr.compareTo("\u0627")==63644 || curr.compareTo("\u0627")==63645) {
				result+="\u0637";
			}
			else if(curr.compareTo("\u0627")==63646 || curr.compareTo("\u0627")==63647 || curr.compareTo("\u0627")==63648 || curr.compareTo("\u0627")==63649) {
				result+="\u0638";
			}
			else if(curr.compareTo("\u0627")==63650 || curr.compareTo("\u0627")==63651 || curr.compareTo("\u0627")==63652 || curr.compareTo("\u0627")==63653) {
				result+="\u0639";
			}
			else if(curr.compareTo("\u0627")==63654 || curr.compareTo("\u0627")==63655 || curr.compareTo("\u0627")==63656 || curr.compareTo("\u0627")==63657) {
				result+="\u063a";
			}
			else if(curr.compareTo("\u0627")==63658 || curr.compareTo("\u0627")==63659 || curr.compareTo("\u0627")==63660 || curr.compareTo("\u0627")==63661) {
				result+="\u0641";
			}
			else if(curr.compareTo("\u0627")==63662 || curr.compareTo("\u0627")==63663 || curr.compareTo("\u0627")==63664 || curr.compareTo("\u0627")==63665) {
				result+="\u0642";
			}
			else if(curr.compareTo("\u0627")==63666 || curr.compareTo("\u0627")==63667 || curr.compareTo("\u0627")==63668 || curr.compareTo("\u0627")==63669) {
				result+="\u0643";
			}
			else if(curr.compareTo("\u0627")==63670 || curr.compareTo("\u0627")==63671 || curr.compareTo("\u0627")==63672 || curr.compareTo("\u0627")==63673) {
				result+="\u0644";
			}
			else if(curr.compareTo("\u0627")==63674 || curr.compareTo("\u0627")==63675 || curr.compareTo("\u0627")==63676 || curr.compareTo("\u0627")==63677) {
				result+="\u0645";
			}
			else if(curr.compareTo("\u0627")==63678 || curr.compareTo("\u0627")==63679 || curr.compareTo("\u0627")==63680 || curr.compareTo("\u0627")==63681) {
				result+="\u0646";
			}
			else if(curr.compareTo("\u0627")==63682 || curr.compareTo("\u0627")==63683 || curr.compareTo("\u0627")==63684 || curr.compareTo("\u0627")==63685) {
				result+="\u0647";
			}
			else if(curr.compareTo("\u0627")==63686 || curr.compareTo("\u0627")==63687) {
				result+="\u0648";
			}
			else if(curr.compareTo("\u0627")==63690 || curr.compareTo("\u0627")==63691 || curr.compareTo("\u0627")==63692 || curr.compareTo("\u0627")==63693) {
				result+="\u064a";
			}
			else if(curr.compareTo("\u0627")==63688 || curr.compareTo("\u0627")==63689 ) {
				result+="\u0649";
			}
			else if(curr.compareTo("\u0627")==63588 || curr.compareTo("\u0627")==63589 || curr.compareTo("\u0627")==63586 || curr.compareTo("\u0627")==63587) {
				result+="\u0626";
			}
			else if(curr.compareTo("\u0627")==-6) {
				result+="\u0621";
			}
			else if(curr.compareTo("\u0627")==63582 || curr.compareTo("\u0627")==63583) {
				result+="\u0624";
			}
			else if(curr.compareTo("\u0627")==63701 || curr.compareTo("\u0627")==63697 || curr.compareTo("\u0627")==63698 || curr.compareTo("\u0627")==63699 || curr.compareTo("\u0627")==63700 || curr.compareTo("\u0627")==63696 || curr.compareTo("\u0627")==63694 || curr.compareTo("\u0627")==63695) {
				// This branch appends two characters, so the result can be longer than the input;
				// every other branch appends one.
				result+="\u0644\u0627";
			}

		}
	
		System.out.println("/////////////////result: "+result);
		return result;
	}

	// Copies the bundled database from the assets.
	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("onCreate");
		// The db argument is never read, which is what lets the constructor call this with null.
		// Any exception from the copy is printed and swallowed, so construction goes on to
		// getWritableDatabase even when the asset could not be copied.
		try {
			copyDatabase();
		} catch (IOException e) {
			System.out.println("was unable to copy database caught io exception");
			e.printStackTrace();
		} catch(Exception e){
			System.out.println("caught io exception1");
			e.printStackTrace();
		}
	}

	// Needed by parent class to function correctly. Not used.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
