/*
 * Looks up Arabic dictionary entries in a prebuilt SQLite file that is copied from the app's
 * assets on first use and split into tables named dictionary1 to dictionary13 by first letter.
 * Each of the four search methods picks a table through dictionaryIndex and stores its name in the
 * shared tableName field. It then runs two queryTerm calls on that table: one for the term and one
 * for a variant, either the term without its first two chars or the term with the article
 * prefixed. Two of the searches first pass the text through normalizeArabic, which folds
 * presentation forms to basic letters. queryTerm reads tableName, so it must run after the table
 * is chosen; each non-empty cursor is turned into DictionaryEntry objects, first-query rows before
 * second-query rows, and then closed.
 */
package com.solbetor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.arabic.text.ArabicLetters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Extends SQLiteOpenHelper for its open and close handling only; no tables are created by SQL
 * here, they all come with the copied file.
 */
public class DictionaryDatabaseHelper extends SQLiteOpenHelper{
	
	/**
	 * Shared state: each search overwrites it with "dictionary" plus the index from
	 * dictionaryIndex, and queryTerm splices it into its SQL. Before any search it names
	 * dictionary13. Searches on one instance must run one at a time for each to query its own
	 * table.
	 */
	private String tableName = "dictionary13";

	/**
	 * Used to find the database path and to open the bundled asset during the copy.
	 */
	public final Context context; 

	/**
	 * Opened once in the constructor and used by every queryTerm call; closeDictionary closes it.
	 */
	private SQLiteDatabase database;

	/**
	 * Column names are read back with getColumnIndex and must match the schema of the asset file.
	 * queryTerm's WHERE clause names termNT literally, so changing COLUMN_TERM_NT alters only the
	 * SELECT list and the reads.
	 */
	private static String COLUMN_TERM = "term";
	private static String COLUMN_TERM_NT = "termNT";
	private static String COLUMN_DEFINITION = "definition";

	/**
	 * Construction does disk work on the calling thread: it may copy the whole asset and then
	 * opens the database, so the field is ready before any search.
	 */
	public DictionaryDatabaseHelper(Context context){
		// The file name here and in the constructor check, onCreate and copyDataBase must stay the
		// same, or the helper would open a different file from the one copied.
		super(context,"DictDBVM7.sqlite", null, 1);
		this.context=context;
		// The asset is copied to the app's database path before the first open only; later
		// helpers open the copy already there.
		if (!context.getDatabasePath("DictDBVM7.sqlite").exists())
			this.onCreate(null);
		// Opening eagerly means queryTerm can use database directly; if the copy failed and left
		// no file, this open is where a fresh file gets created.
		database = this.getWritableDatabase();
	}

	/**
	 * Empty; the helper is built with version 1 and applies no schema change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {	

	}

	/**
	 * The constructor calls this with null, and the parameter is never read, because the copy
	 * writes the file directly rather than through an open database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		System.out.println("onCreate");
		// Any failure during the copy is printed and the partial file is removed, so the copy is
		// tried again later. Construction continues, and searches run against whatever file is present.
		try 
		{
			copyDataBase();
		}
		catch (IOException e)
		{
			System.out.println("caught io exception");
			e.printStackTrace();
			context.getDatabasePath("DictDBVM7.sqlite").delete();
		}
		catch (Exception e)
		{
			System.out.println("caught io exception1");
			e.printStackTrace();
			context.getDatabasePath("DictDBVM7.sqlite").delete();
		}
	}
	
	/**
	 * Streams the bundled asset test.sqlite into the path the helper opens as DictDBVM7.sqlite,
	 * overwriting any file already there.
	 */
	private void copyDataBase() throws IOException
	{
		
		System.out.println("copyDataBase");

		//Open your local db as the input stream
		InputStream myInput = context.getAssets().open("test.sqlite");
		

		System.out.println("myInput");

		//Open the db file as the output stream
		File dbFile = context.getDatabasePath("DictDBVM7.sqlite");
		// The databases directory may not exist before the app's first open, and FileOutputStream
		// does not create parent folders.
		dbFile.getParentFile().mkdirs();
		OutputStream myOutput = new FileOutputStream(dbFile);
		System.out.println("myOutput");

		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		// read returns -1 at end of stream, which ends the loop, and each pass writes only the
		// bytes actually read, so the final partial chunk is not padded. For example, a 2500-byte
		// asset is written as 1024, 1024 and 452 bytes.
		int length;
		while ((length = myInput.read(buffer))>0)
		{
			myOutput.write(buffer, 0, length);
		}

		//Close the streams
		myOutput.flush();
		// Closing the output releases the file before the constructor opens it with
		// getWritableDatabase.
		myOutput.close();
		myInput.close();
	}
	/**
	 * The term must have at least three chars: substring(2) throws on shorter input, and taking
	 * the first char of the remainder throws when exactly two chars are given. The table comes
	 * from the raw third char, before any normalization, so dictionaryIndex has to recognize
	 * presentation forms itself. Example: for a six-char term whose third char is U+0643,
	 * compareTo against that letter is 0, giving index 10, so both queries use table dictionary10.
	 */
	public ArrayList<DictionaryEntry> searchNormalized(String term)
	{
		
	       ArrayList<DictionaryEntry> entriesList = new ArrayList<DictionaryEntry>();			        
	       //get the first letter of the term without its first two letters
	       String termN = term.substring(2,term.length());
	       String firstLetter=termN.substring(0,1);
	       if(firstLetter.length()>1)
	    	   System.out.println("firstLetter.length()>1   "+firstLetter.length());
	       
	       System.out.println("first letter:"+ firstLetter);
	       //get the dictionary index of the first letter
	       int dictionaryIndex = dictionaryIndex(firstLetter);
	       //construct the name of the dictionary table according to the index 'dictionary+dictIndex'
	       this.tableName = "dictionary"+dictionaryIndex;
	       
	       System.out.println("termNT: "+term);
	       System.out.println("termNT count: "+term.length());

	       // First query: the whole term after normalizeArabic. queryTerm returns null instead of
	       // an empty cursor, so the null checks below are the no-match test.
	       Cursor mcur = queryTerm(normalizeArabic(term));
	       System.out.println("mcur "+mcur);
	       // Second query: the term with its first two chars dropped, then normalized, looked up
	       // in the same table as the first.
	       String termNTWithNOAl = normalizeArabic(termN);
	      
	       System.out.println("termNTWithNOAl: "+termNTWithNOAl);
	       Cursor mcur2 = queryTerm(termNTWithNOAl);
	       System.out.println("mcur2 "+mcur2);
	       
	       if (mcur != null)
	       {  
	    	   // A do-while fits here because a non-null cursor from queryTerm already sits on its
	    	   // first row and holds at least one; moveToNext returns false after the last row.
	    	   do
	           {
		    	   System.out.println("mcur hasnext");
		    	   String term1 = mcur.getString(mcur.getColumnIndex(COLUMN_TERM));
		    	   String termNT = mcur.getString(mcur.getColumnIndex(COLUMN_TERM_NT));
		           String def = mcur.getString(mcur.getColumnIndex(COLUMN_DEFINITION));
		           System.out.println("first Dic term1: "+term1+"termN: "+termNT+"def: "+def);
		           
		           DictionaryEntry entry = new DictionaryEntry();
		   		   entry.setValues(term1, termNT,def);
		           // Rows are not de-duplicated, so a row returned by both queries appears twice.
		           entriesList.add(entry);
		          
	           }
	           while(mcur.moveToNext());  
	             
	           // The cursor is closed here, after its rows have been copied into DictionaryEntry
	           // objects, which keep the strings after the close.
	           mcur.close();  
	       }  
	        
	       if (mcur2 != null)
	       {  
	    	   do
	           {
		    	   System.out.println("mcur2 hasnext");
		    	   String term1 = mcur2.getString(mcur2.getColumnIndex(COLUMN_TERM));
		    	   String termNT = mcur2.getString(mcur2.getColumnIndex(COLUMN_TERM_NT));
		           String def = mcur2.getString(mcur2.getColumnIndex(COLUMN_DEFINITION));				       
		           System.out.println("Second Dic term1: "+term1+"termN: "+termNT+"def: "+def);
		           DictionaryEntry entry = new DictionaryEntry();
		   		   entry.setValues(term1, termNT,def);
		           entriesList.add(entry);
		       } 
	           while(mcur2.moveToNext());  
	           mcur2.close();  
	       }
	       // Empty when neither query matched; the method never returns null.
	       return entriesList;
	}
	
	/**
	 * SQLiteOpenHelper.close closes the handle opened in the constructor, so the database field
	 * can no longer be queried and further searches need a new helper.
	 */
	public void closeDictionary()
	{
		this.close();
		System.out.println("dictDBHelper close");


	}
	/**
	 * Same table choice and three-char minimum as searchNormalized, but both queries use the chars
	 * as given, so presentation forms in the input are not folded and match only rows whose termNT
	 * holds the same chars.
	 */
	public ArrayList<DictionaryEntry> searchStripped(String term)
	{
		
	       ArrayList<DictionaryEntry> entriesList = new ArrayList<DictionaryEntry>();			        
	       //get the first letter of the term without its first two letters
	       String termN = term.substring(2,term.length());
	       String firstLetter=termN.substring(0,1);
	       if(firstLetter.length()>1)
	    	   System.out.println("firstLetter.length()>1   "+firstLetter.length());
	       
	       System.out.println("first letter:"+ firstLetter);
	       //get the dictionary index of the first letter
	       int dictionaryIndex = dictionaryIndex(firstLetter);
	       //construct the name of the dictionary table according to the index 'dictionary+dictIndex'
	       this.tableName = "dictionary"+dictionaryIndex;
	       
	       System.out.println("termNT: "+term);
	       System.out.println("termNT count: "+term.length());

	       // First query: the whole term unchanged.
	       Cursor mcur = queryTerm(term);
	       System.out.println("mcur "+mcur);
	       // Holds the raw remainder after the first two chars; no normalization is applied.
	       String termNTWithNOAl = termN;
	      
	       System.out.println("termNTWithNOAl: "+termNTWithNOAl);
	       Cursor mcur2 = queryTerm(termNTWithNOAl);
	       System.out.println("mcur2 "+mcur2);
	       
	       if (mcur != null)
	       {  
	    	   do
	           {
		    	   System.out.println("mcur hasnext");
		    	   String term1 = mcur.getString(mcur.getColumnIndex(COLUMN_TERM));
		    	   String termNT = mcur.getString(mcur.getColumnIndex(COLUMN_TERM_NT));
		           String def = mcur.getString(mcur.getColumnIndex(COLUMN_DEFINITION));
		           System.out.println("first Dic term1: "+term1+"termN: "+termNT+"def: "+def);
		           
		           DictionaryEntry entry = new DictionaryEntry();
		   		   entry.setValues(term1, termNT,def);
		           entriesList.add(entry);
		          
	           }
	           while(mcur.moveToNext());  
	             
	           mcur.close();  
	       }  
	        
	       // Rows for the shortened term follow those for the full term.
	       if (mcur2 != null)
	       {  
	    	   do
	           {
		    	   System.out.println("mcur2 hasnext");
		    	   String term1 = mcur2.getString(mcur2.getColumnIndex(COLUMN_TERM));
		    	   String termNT = mcur2.getString(mcur2.getColumnIndex(COLUMN_TERM_NT));
		           String def = mcur2.getString(mcur2.getColumnIndex(COLUMN_DEFINITION));				       
		           System.out.println("Second Dic term1: "+term1+"termN: "+termNT+"def: "+def);
		           DictionaryEntry entry = new DictionaryEntry();
		   		   entry.setValues(term1, termNT,def);
		           entriesList.add(entry);
		       } 
	           while(mcur2.moveToNext());  
	           mcur2.close();  
	       }
	       // Empty when neither form matched.
	       return entriesList;
	}
	//searches for the normalized term with and without the article in the beginning of the word
	public ArrayList<DictionaryEntry> searchNormalizedWithArticle(String term)
	{
		// The term must be non-empty, since its first char is taken. The table is chosen from that
		// char as passed through ArabicLetters.convertLetter, before the term itself is
		// normalized.
		ArrayList<DictionaryEntry> entriesList = new ArrayList<DictionaryEntry>();
	    //get the first letter of term to search 
	    String firstLetter= ArabicLetters.convertLetter(term.substring(0,1));  
	    System.out.println("first letter: "+firstLetter);
	    //get the dictionary index of the first letter
	    int dictIndex = dictionaryIndex(firstLetter);
	    System.out.println("dictIndex: "+dictIndex);
	    //construct the name of the dictionary table according to the index 'dictionary+dictIndex'
	    this.tableName = "dictionary"+dictIndex;
       
	    System.out.println("TABLE_Definitions: "+tableName);
       
        // Reassigning the parameter makes both queries below use the normalized form.
        term = normalizeArabic(term);
       
        Cursor mcur = queryTerm(term);
        System.out.println("mcur "+mcur);
        // Prefixes U+0627 U+0644 to the normalized term and searches the same table as the first
        // query, the one for the term's own first letter rather than the table for U+0627.
        Cursor mcur2 = queryTerm("\u0627\u0644"+term);
        System.out.println("mcur2 "+mcur2);
       
        // Rows for the bare term come first, then rows for the prefixed form.
        if (mcur != null)
        {  
        	    do
        	    {
        	    	System.out.println("mcur hasnext");
        	    	String term1 = mcur.getString(mcur.getColumnIndex(COLUMN_TERM));
                String termN = mcur.getString(mcur.getColumnIndex(COLUMN_TERM_NT));
                String def = mcur.getString(mcur.getColumnIndex(COLUMN_DEFINITION));
                System.out.println("first Dic term1: "+term1+"termN: "+termN+"def: "+def);
                DictionaryEntry entry = new DictionaryEntry();
    	   		entry.setValues(term1, termN,def);
                entriesList.add(entry);
            }
            while(mcur.moveToNext());  
             
            mcur.close();  
        }  
        
        if (mcur2 != null)
        {  
        	    do
        	    {
        	    	System.out.println("mcur2 hasnext");
        	    	String term1 = mcur2.getString(mcur2.getColumnIndex(COLUMN_TERM));
                String termN = mcur2.getString(mcur2.getColumnIndex(COLUMN_TERM_NT));
                String def = mcur2.getString(mcur2.getColumnIndex(COLUMN_DEFINITION));				       
                System.out.println("Second Dic term1: "+term1+"termN: "+termN+"def: "+def);
                DictionaryEntry entry = new DictionaryEntry();
    	   		entry.setValues(term1, termN,def);
                entriesList.add(entry);
            } 
        	    while(mcur2.moveToNext());  
            mcur2.close();  
        }
        
        // Empty when neither the bare nor the prefixed form matched.
        return entriesList;
        
	}
	
	//searches for the term as given with and without the article in the beginning of the word
	public ArrayList<DictionaryEntry> searchWithArticle(String term)
	{
		// Works like searchNormalizedWithArticle without normalization: the term and the prefixed
		// term are matched exactly against termNT.
		ArrayList<DictionaryEntry> entriesList = new ArrayList<DictionaryEntry>();
		  //get the first letter of term to search 
		  String firstLetter= ArabicLetters.convertLetter(term.substring(0,1));  
		  System.out.println("first letter: "+firstLetter);
		  //get the dictionary index of the first letter
		  int dictIndex = dictionaryIndex(firstLetter);
		  System.out.println("dictIndex: "+dictIndex);
		  //construct the name of the dictionary table according to the index 'dictionary+dictIndex'
		  this.tableName= "dictionary"+dictIndex;
         
		  System.out.println("TABLE_Definitions: "+tableName);
         
          // Matched exactly as given, so the caller must supply text in the same form as the
          // stored termNT values.
          Cursor mcur = queryTerm(term);
          System.out.println("mcur "+mcur);
          // Prefixed form, searched in the table chosen for the term's first letter.
          Cursor mcur2 = queryTerm("\u0627\u0644"+term);
          System.out.println("mcur2 "+mcur2);
         
          if (mcur != null)
          {  
          	    do
          	    {
          	    	System.out.println("mcur hasnext");
          	    	String term1 = mcur.getString(mcur.getColumnIndex(COLUMN_TERM));
                  String termN = mcur.getString(mcur.getColumnIndex(COLUMN_TERM_NT));
                  String def = mcur.getString(mcur.getColumnIndex(COLUMN_DEFINITION));
                  System.out.println("first Dic term1: "+term1+"termN: "+termN+"def: "+def);
                  DictionaryEntry entry = new DictionaryEntry();
      	   		entry.setValues(term1, termN,def);
                  entriesList.add(entry);
              }
              while(mcur.moveToNext());  
               
              mcur.close();  
          }  
          
          if (mcur2 != null)
          {  
          	    do
          	    {
          	    	System.out.println("mcur2 hasnext");
          	    	String term1 = mcur2.getString(mcur2.getColumnIndex(COLUMN_TERM));
                  String termN = mcur2.getString(mcur2.getColumnIndex(COLUMN_TERM_NT));
                  String def = mcur2.getString(mcur2.getColumnIndex(COLUMN_DEFINITION));				       
                  System.out.println("Second Dic term1: "+term1+"termN: "+termN+"def: "+def);
                  DictionaryEntry entry = new DictionaryEntry();
      	   		entry.setValues(term1, termN,def);
                  entriesList.add(entry);
              } 
          	    while(mcur2.moveToNext());  
              mcur2.close();  
          }
          
          // Empty when neither form matched.
          return entriesList;
	}
	//queryTerm
	//queries for the term in the database and returns the cursor, or null when nothing matches
	public Cursor queryTerm(String term)
	{
		// Reads the shared tableName, so a direct call uses whatever table the last search chose,
		// or dictionary13 if none has run.
		System.out.println("termNT: "+term);
		// The term is bound through the ? placeholder and compared for exact equality; only the
		// table name is spliced into the text, and in the searches above it is always "dictionary"
		// followed by an int from 1 to 13.
		String query = "SELECT " + COLUMN_TERM + ", " + COLUMN_TERM_NT + ", " + COLUMN_DEFINITION + " FROM " + tableName + " WHERE termNT = ?";
		Cursor mCursor = database.rawQuery(query, new String[] {term});
		
		if (mCursor != null)
		{
			System.out.println("mCursor not null ");
			// Moving to the first row here lets callers read a row before they call moveToNext.
			mCursor.moveToFirst();
			int count = mCursor.getCount();
			
			System.out.println("[[[[[[[[[[[[[[[[[[[[   count1: "+count);
			// An empty result is closed and turned into null, so every non-null cursor returned
			// holds at least one row and is already positioned on it.
			if (count == 0)
			{
				mCursor.close();
				mCursor = null;
			}
		}
		return mCursor;
	}
	
	//dictionaryIndex
	//returns the index of the dictionary table holding words that start with the given letter
	public int dictionaryIndex(String firstLetter)
	{
		
		// Starts at 1 and stays 1 when no group matches. For example, an empty string compared
		// with a one-char letter gives -1, the length difference, which no test lists, so it maps
		// to dictionary1. Callers must pass exactly one char: a longer string starting with the
		// letter compares as 1, not 0.
		int dictIndex = 1;
		//for single letters compareTo() returns the difference between the char codes,
		//so both the basic and the presentation forms of a letter are matched here
		System.out.println("firstLetter "+firstLetter);
		// Each group tests the input against one or more base strings, either for equality (result
		// 0) or for a fixed code distance, and the else-if chain lets the first matching group
		// decide. Example: a one-char string U+0628 gives 1 against U+0627, which group 1 does not
		// list, then 0 against U+0628, so dictIndex becomes 2.
		if(firstLetter.compareTo("\u0627")== 63590 || firstLetter.compareTo("\u0627") == 63591 || firstLetter.compareTo("\u0627")== 0)
		{
			dictIndex = 1;
			System.out.println("index must be: "+dictIndex);
		}
		else if(firstLetter.compareTo("\u0628") == 0 || firstLetter.compareTo("\u0628") == 63593 || firstLetter.compareTo("\u0627") == 63595 || firstLetter.compareTo("\u062a") == 63597 || firstLetter.compareTo("\u0627") == 63601 || firstLetter.compareTo("\ufe8f") == 0 || firstLetter.compareTo("\ufe95") == 0 || firstLetter.compareTo("\ufe8f") == 0 || firstLetter.compareTo("\u062a") == 0)
		{
			// Group 2 mixes bases: some distances are measured from U+0627 and others from the
			// letter itself, so each test has to be read with its own base.
			dictIndex = 2;
			System.out.println("index must be: "+dictIndex);
		}
		else if(firstLetter.compareTo("\u062c") == 63603 || firstLetter.compareTo("\u0627") == 63609 || firstLetter.compareTo("\ufe9d") == 0 || firstLetter.compareTo("\u062d") == 63606 || firstLetter.compareTo("\u0627") == 63613 || firstLetter.compareTo("\ufea1") == 0 || firstLetter.compareTo("\u062b") == 63600 || firstLetter.compareTo("\u0627") == 63605 || firstLetter.compareTo("\ufe99") == 0 || firstLetter.compareTo("\u062c") == 0 || firstLetter.compareTo("\u062d") == 0 || firstLetter.compareTo("\u062b") == 0)
		{
			// Distances here use the bases U+062C, U+062D, U+062B and U+0627, plus direct equality
			// with basic and presentation chars.
			dictIndex = 3;
			System.out.println("index must be: "+dictIndex);
		}
		else if(firstLetter.compareTo("\u062f") == 63610 || firstLetter.compareTo("\u0627") == 63619 || firstLetter.compareTo("\u062f") == 0 || firstLetter.compareTo("\u0630") == 63611 || firstLetter.compareTo("\u0627") == 63621 || firstLetter.compareTo("\u0630") == 0|| firstLetter.compareTo("\u062e") == 63609 || firstLetter.compareTo("\u0627") == 63617 || firstLetter.compareTo("\ufea5") == 0 || firstLetter.compareTo("\u062e") == 0)
		{
			dictIndex = 4;
			System.out.println("index must be: "+dictIndex);
		}
		else if(firstLetter.compareTo("\u0631") == 63612 || firstLetter.compareTo("\u0627") == 63623 || firstLetter.compareTo("\u0631") == 0 || firstLetter.compareTo("\u0632") == 63613 || firstLetter.compareTo("\u0627") == 63625 || firstLetter.compareTo("\u0632") == 0)
		{
			// Letters U+0631 and U+0632 share table 5.
			dictIndex = 5;
			System.out.println("index must be: "+dictIndex);
		}
		else if(firstLetter.compareTo("\u0633") == 63616 || firstLetter.compareTo("\u0627") == 63629 || firstLetter.compareTo("\ufeb1") == 0 || firstLetter.compareTo("\u0634") == 63619|| firstLetter.compareTo("\u0627") == 63633 || firstLetter.compareTo("\ufeb5") == 0 || firstLetter.compareTo("\u0633") == 0 || firstLetter.compareTo("\u0634") == 0)
		{
			dictIndex = 6;
			System.out.println("index must be: "+dictIndex);
		}
		else if(firstLetter.compareTo("\u0635") == 63622 || firstLetter.compareTo("\u0627") == 63637 || firstLetter.compareTo("\ufeb9") == 0 || firstLetter.compareTo("\u0636") == 63625 || firstLetter.compareTo("\u0627") == 63641 || firstLetter.compareTo("\ufebd") == 0 || firstLetter.compareTo("\u0637") == 63628 || firstLetter.compareTo("\u0627") == 63645 || firstLetter.compareTo("\ufec1") == 0 || firstLetter.compareTo("\u0638") == 63631 || firstLetter.compareTo("\u0627") == 63649 || firstLetter.compareTo("\ufec5") == 0 || firstLetter.compareTo("\u0635") == 0 || firstLetter.compareTo("\u0636") == 0 || firstLetter.compareTo("\u0637") == 0 || firstLetter.compareTo("\u0638") == 0)
		{
			dictIndex = 7;
			System.out.println("index must be: "+dictIndex);
		}
		else if(firstLetter.compareTo("\u0639") == 0 || firstLetter.compareTo("\u0639") == 63634  || firstLetter.compareTo("\u0627") == 63653 || firstLetter.compareTo("\ufec9") == 0 ||firstLetter.compareTo("\u063a") == 63637 || firstLetter.compareTo("\ufecd") == 0 || firstLetter.compareTo("\u0627") == 63657 || firstLetter.compareTo("\u063a") == 0)
		{
			dictIndex = 8;
			System.out.println("index must be: "+dictIndex);
		}
		else if(firstLetter.compareTo("\u0641") == 63634 || firstLetter.compareTo("\u0627") == 63661 || firstLetter.compareTo("\ufed1") == 0  || firstLetter.compareTo("\u0641") == 0 || firstLetter.compareTo("\u0642") == 63637 || firstLetter.compareTo("\u0627") == 63665 || firstLetter.compareTo("\ufed5") == 0 || firstLetter.compareTo("\u0642") == 0)
		{
			dictIndex = 9;
			System.out.println("index must be: "+dictIndex);
		}
		else if(firstLetter.compareTo("\u0643") == 63640 || firstLetter.compareTo("\u0627") == 63669 || firstLetter.compareTo("\ufed9") == 0  || firstLetter.compareTo("\u0644") == 63643 || firstLetter.compareTo("\u0627") == 63673 || firstLetter.compareTo("\ufedd") == 0 || firstLetter.compareTo("\u0643") == 0 || firstLetter.compareTo("\u0644") == 0)
		{
			dictIndex = 10;
			System.out.println("index must be: "+dictIndex);
		}
		else if(firstLetter.compareTo("\u0645") == 63646 || firstLetter.compareTo("\u0627") == 63677 || firstLetter.compareTo("\ufee1") == 0 || firstLetter.compareTo("\u0645") == 0)
		{
			// Only one letter, U+0645, maps to table 11.
			dictIndex = 11;
			System.out.println("index must be: "+dictIndex);
		}
		else if(firstLetter.compareTo("\u0646") == 0 || firstLetter.compareTo("\u0646") == 63649  || firstLetter.compareTo("\u0627") == 63681 || firstLetter.compareTo("\ufee5") == 0 || firstLetter.compareTo("\u0647") == 63652 || firstLetter.compareTo("\u0627") == 63685 || firstLetter.compareTo("\ufee9") == 0 || firstLetter.compareTo("\u0647") == 0)
		{
			dictIndex = 12;
			System.out.println("index must be: "+dictIndex);
		}
		else if(firstLetter.compareTo("\u0648") == 63653  || firstLetter.compareTo("\u0648") == 0 || firstLetter.compareTo("\u0627") == 63687 || firstLetter.compareTo("\u064a") == 63657 || firstLetter.compareTo("\u0627") == 63693 || firstLetter.compareTo("\ufef1") == 0 || firstLetter.compareTo("\u064a") == 0)
		{
			// Group 13 is the last; any char not matched here or above falls to the else branch.
			dictIndex = 13;
			System.out.println("index must be: "+dictIndex);
		}
		else
		{
			// Only logging happens here; dictIndex keeps its initial 1.
			System.out.println("index must be: "+0);
			System.out.println("firstLetter.compareTo(kaf) = "+(firstLetter.compareTo("\u0639")));
		}
		// The result is always between 1 and 13, because the initial value and every assignment
		// lie in that range.
		return dictIndex;
	}
	//maps the presentation forms of the letters in the string to their basic letters,
	//recognising each letter by its char code difference to alef
	public String normalizeArabic(String str)
	{
		// Walks one UTF-16 char at a time; an empty input skips the loop and returns an empty
		// string.
		int strCount = str.length();
		System.out.println("str: "+ str);
		// i is 1-based, so substring(i-1, i) takes the char at index i-1 and the loop ends after
		// index strCount-1.
		int i = 1;
		String result="";
		
		while(i <= strCount)
		{
			String currentLetter = str.substring(i-1,i);
			System.out.print("currentLetter: "+currentLetter+" \u0627 "+(currentLetter.compareTo("\u0627")));
			// Only a distance of exactly 6 passes this range test, and it only prints; the char is
			// still handled by the chain below.
			if(currentLetter.compareTo("\u0627")>5 && currentLetter.compareTo("\u0627")<7)
			{
				System.out.print("we have hamza"+": "+(currentLetter.compareTo("\u0627")));
			}
			// Every numeric test in this chain measures the char against U+0627, and the first
			// matching branch picks the appended letter. Example: U+0627 itself gives 0, which no
			// numeric branch lists, so it reaches the range branch near the end and is kept.
			// U+0623 gives -4, also unlisted, and is folded at the equality branch for U+0622,
			// U+0623 and U+0625.
			if(currentLetter.compareTo("\u0627")== 63590 || currentLetter.compareTo("\u0627") == 63591 || currentLetter.compareTo("\u0627") == 63580 ||currentLetter.compareTo("\u0627")== 63581|| currentLetter.compareTo("\u0627") == 63584 || currentLetter.compareTo("\u0627") == 63585 || currentLetter.compareTo("\u0627") == 63578)
			{
				result = result + "\u0627";
			}
			else if(currentLetter.compareTo("\u0627") == 63593 || currentLetter.compareTo("\u0627") == 63592|| currentLetter.compareTo("\u0627") == 63594 || currentLetter.compareTo("\u0627") == 63595)
			{
				result = result + "\u0628";
			}
			else if(currentLetter.compareTo("\u0627") == 63598 || currentLetter.compareTo("\u0627") == 63599 || currentLetter.compareTo("\u0627") == 63600|| currentLetter.compareTo("\u0627") == 63601)
			{
				result = result + "\u062a";
			}
			else if(currentLetter.compareTo("\u0627") == 63597 || currentLetter.compareTo("\u0627") == 63596)
			{
				// Distances 63596 and 63597 give U+0629, while 63598 to 63601 give U+062A, so the
				// two letters stay distinct after folding.
				result = result + "\u0629";
				
			}
			else if(currentLetter.compareTo("\u0627") == 63602 || currentLetter.compareTo("\u0627")== 63603 || currentLetter.compareTo("\u0627") == 63604|| currentLetter.compareTo("\u0627") == 63605)
			{
				result = result + "\u062b";
			}
			else if(currentLetter.compareTo("\u0627") == 63606 || currentLetter.compareTo("\u0627") == 63607 || currentLetter.compareTo("\u0627") == 63608|| currentLetter.compareTo("\u0627") == 63609)
			{
				result = result + "\u062c";
			}
			else if(currentLetter.compareTo("\u0627") == 63610 || currentLetter.compareTo("\u0627") == 63611|| currentLetter.compareTo("\u0627") == 63612|| currentLetter.compareTo("\u0627")== 63613)
			{
				result = result + "\u062d";
			}
			else if(currentLetter.compareTo("\u0627") == 63614 || currentLetter.compareTo("\u0627") == 63615|| currentLetter.compareTo("\u0627") == 63616 || currentLetter.compareTo("\u0627") == 63617)
			{
				result = result + "\u062e";
			}
			else if(currentLetter.compareTo("\u0627") == 63618 || currentLetter.compareTo("\u0627") == 63619)
			{
				result = result + "\u062f";
			}
			else if(currentLetter.compareTo("\u0627") == 63620 || currentLetter.compareTo("\u0627") == 63621)
			{
				result = result + "\u0630";
			}
			else if(currentLetter.compareTo("\u0627") == 63622 || currentLetter.compareTo("\u0627") == 63623)
			{
				System.out.println("contains r");
				result = result + "\u0631";
				
			}
			else if(currentLetter.compareTo("\u0627") == 63624 || currentLetter.compareTo("\u0627") == 63625)
			{
				result = result + "\u0632";
			}
			else if(currentLetter.compareTo("\u0627") == 63626 || currentLetter.compareTo("\u0627") == 63627|| currentLetter.compareTo("\u0627") == 63628|| currentLetter.compareTo("\u0627")== 63629)
			{
				result = result + "\u0633";
			}
			else if(currentLetter.compareTo("\u0627") == 63630 || currentLetter.compareTo("\u0627") == 63631|| currentLetter.compareTo("\u0627") == 63632|| currentLetter.compareTo("\u0627")== 63633)
			{
				result = result + "\u0634";
			}
			else if(currentLetter.compareTo("\u0627") == 63634 || currentLetter.compareTo("\u0627") == 63635|| currentLetter.compareTo("\u0627") == 63636 || currentLetter.compareTo("\u0627")== 63637)
			{
				result = result + "\u0635";
			}
			else if(currentLetter.compareTo("\u0627") == 63638 || currentLetter.compareTo("\u0627") == 63639|| currentLetter.compareTo("\u0627") == 63640|| currentLetter.compareTo("\u0627")== 63641)
			{
				result = result + "\u0636";
			}
			else if(currentLetter.compareTo("\u0627") == 63642 || currentLetter.compareTo("\u0627") == 63643|| currentLetter.compareTo("\u0627") == 63644|| currentLetter.compareTo("\u0627")== 63645)		
			{
				result = result + "\u0637";
			}
			else if(currentLetter.compareTo("\u0627") == 63646 || currentLetter.compareTo("\u0627") == 63647|| currentLetter.compareTo("\u0627") == 63648|| currentLetter.compareTo("\u0627") == 63649)
			{
				result = result + "\u0638";
				
			}
			else if(currentLetter.compareTo("\u0627") == 63650 || currentLetter.compareTo("\u0627")== 63651|| currentLetter.compareTo("\u0627")== 63652|| currentLetter.compareTo("\u0627") == 63653)
			{
				result = result + "\u0639";
				
			}
			else if(currentLetter.compareTo("\u0627") == 63654 || currentLetter.compareTo("\u0627")== 63655|| currentLetter.compareTo("\u0627")== 63656 || currentLetter.compareTo("\u0627") == 63657)
			{
				result = result + "\u063a";
				
			}
			else if(currentLetter.compareTo("\u0627") == 63658 || currentLetter.compareTo("\u0627")== 63659|| currentLetter.compareTo("\u0627")== 63660|| currentLetter.compareTo("\u0627") == 63661)
			{
				result = result + "\u0641";
				
			}
			else if(currentLetter.compareTo("\u0627") == 63662 || currentLetter.compareTo("\u0627")== 63663|| currentLetter.compareTo("\u0627") == 63664|| currentLetter.compareTo("\u0627")== 63665)
			{
				result = result + "\u0642";
				
			}
			else if(currentLetter.compareTo("\u0627") == 63666 || currentLetter.compareTo("\u0627")== 63667|| currentLetter.compareTo("\u0627")== 63668|| currentLetter.compareTo("\u0627")== 63669)
			{
				result = result + "\u0643";
				
			}
			else if(currentLetter.compareTo("\u0627") == 63670 || currentLetter.compareTo("\u0627")== 63671|| currentLetter.compareTo("\u0627")== 63672|| currentLetter.compareTo("\u0627")== 63673)
			{
				result = result + "\u0644";
				
			}
			else if(currentLetter.compareTo("\u0627") == 63674 || currentLetter.compareTo("\u0627")== 63675|| currentLetter.compareTo("\u0627") == 63676|| currentLetter.compareTo("\u0627") == 63677)
			{
				result = result + "\u0645";
				
			}
			else if(currentLetter.compareTo("\u0627") == 63678 || currentLetter.compareTo("\u0627")== 63679|| currentLetter.compareTo("\u0627")== 63680|| currentLetter.compareTo("\u0627")== 63681)
			{
				result = result + "\u0646";
				
			}
			else if(currentLetter.compareTo("\u0627") == 63682 || currentLetter.compareTo("\u0627")== 63683|| currentLetter.compareTo("\u0627")== 63684|| currentLetter.compareTo("\u0627") == 63685)
			{
				result = result + "\u0647";
				
			}
			else if(currentLetter.compareTo("\u0627") == 63686 || currentLetter.compareTo("\u0627") == 63687)
			{
				result = result + "\u0648";
			}
			else if(currentLetter.compareTo("\u0627") == 63690 || currentLetter.compareTo("\u0627")== 63691|| currentLetter.compareTo("\u0627")== 63692 || currentLetter.compareTo("\u0627") == 63693)
			{
				result = result + "\u064a";
				
			}
			else if(currentLetter.compareTo("\u0627") == 63688 || currentLetter.compareTo("\u0627")== 63689)
			{
				// Distances 63688 and 63689 give U+0649, while 63690 to 63693 give U+064A, so
				// these two letters also stay distinct.
				result = result + "\u0649";
				
			}
			else if(currentLetter.compareTo("\u0627") == 63588 || currentLetter.compareTo("\u0627") == 63589|| currentLetter.compareTo("\u0627") == 63586 || currentLetter.compareTo("\u0627") == 63587)
			{
				result = result + "\u0626";
				
			}
			else if(currentLetter.compareTo("\u0627") == -6)
			{
				//hamza
				result = result + "\u0621";
				
			}
			else if(currentLetter.compareTo("\u0627") == 63582 || currentLetter.compareTo("\u0627")== 63583)
			{
				// Distances 63582 and 63583 give U+0624; the basic U+0624 lies in the range kept
				// unchanged below.
				result = result + "\u0624";
				
			}
			else if(currentLetter.compareTo("\u0627") == 63701|| currentLetter.compareTo("\u0627") == 63697|| currentLetter.compareTo("\u0627") == 63698|| currentLetter.compareTo("\u0627") == 63699|| currentLetter.compareTo("\u0627") == 63700|| currentLetter.compareTo("\u0627") == 63696|| currentLetter.compareTo("\u0627") == 63694|| currentLetter.compareTo("\u0627") == 63695)
			{
				//lam-alef ligature
				result = result + "\u0644\u0627";
				
			}
			else if(currentLetter.compareTo("\u0622") == 0 || currentLetter.compareTo("\u0623") == 0 || currentLetter.compareTo("\u0625") == 0)
			{
				// These three basic chars are tested for equality because their distances to
				// U+0627 are negative and appear in no numeric branch; each becomes U+0627.
				result = result + "\u0627";
			}
			else if(currentLetter.compareTo("\u0621") > 0 && currentLetter.compareTo("\u064a") <= 0 && currentLetter.compareTo("\u0640") != 0)
			{
				// Reached by chars above U+0621 up to U+064A except U+0640. U+0621 itself was
				// caught by the -6 test, and a space (U+0020) lies below the range and is dropped,
				// so a two-word input comes back as one run of letters.
				result = result + currentLetter;
			}
			// A basic letter is kept as it is, with the hamza and madda alef forms folded to plain
			// alef. Any other char that matches no branch appends nothing, so the result can be
			// shorter than the input. The lam-alef branch appends two
			// chars for one, so the result can also be longer.
			i++;
		}
		System.out.println("/////////////////result: "+result);
		// Callers pass this straight to queryTerm, so matches depend on the stored termNT values
		// being spelled in the same folded form.
		return result;
	}

}
