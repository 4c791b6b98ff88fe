/*
 * Shows the user's books as a grid of covers, syncs them with a local book table, a cover store
 * and a remote service, and opens a tapped book in BookReader. onCreate loads stored books and
 * covers, starts a server sync on a worker thread when online, builds the cover rows and calls
 * arrangeBookTable to bind each view to a book by tag and id. The paired lists books/bookIds and
 * pictures/pictureIds are shared across threads. A tap downloads the archive with DownloadTask or
 * extracts it and starts the reader, while list and numbered dialogs drive deletion, sign-out and
 * password changes.
 */
package com.soldelin.zalmevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.arabic.text.ArabicLetters;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Worker threads hand most of their UI work to the main thread by posting a Runnable through
 * libraryLayout. Posted runnables run in the order they were posted, and the redraw code relies on
 * that order: a hide pass posted first always finishes before the binding pass posted after it.
 */
public class iKitabMyLibrary extends Activity {
    private Button contactUsButton;
    private Button addSuggestionButton;
    String filesDirPath;
    /**
     * Holds the cover rows built in onCreate. Each book row is followed by an empty spacer row, so
     * book rows sit at even child positions. arrangeBookTable relies on that pairing when it turns
     * a child position into a book index.
     */
    public TableLayout bookTable;
    /**
     * Set to this in onCreate. Anonymous listeners and runnables use it, because inside them a
     * bare this would name the inner class instead of the activity.
     */
    private Context context;
    /**
     * Also set to this in onCreate, for finish and getLayoutInflater calls made from inside dialog
     * handlers and posted runnables.
     */
    private Activity activity;
    /**
     * Shown while an archive is extracted. extractBook dismisses it when extraction fails. After a
     * success it stays up until onPause hides it, once the reader covers this screen.
     */
    private ProgressDialog openProgressDialog;
    /**
     * Shown by the sign-out confirmation buttons. It is hidden again in the success, failure and
     * error branches that handle the SignOut reply.
     */
    private ProgressDialog signOutProgressDialog;
    /**
     * Shown in onCreate before the online sync starts. arrangeBookTable, the offline path of
     * syncBooksFromServer and the sync error paths dismiss it.
     */
    private ProgressDialog loadingProgressDialog;
    private ProgressDialog progressDialog;
    /**
     * Assigned in onCreateDialog the first time DIALOG_DOWNLOAD or DIALOG_DOWNLOAD_EN is built.
     * DownloadTask sets its progress, so showDialog for one of those ids has to run before any
     * progress arrives, and onPreExecute makes that call.
     */
    private ProgressDialog downloadProgressDialog;
    /**
     * The root library view. Its post method is the route used to put runnables onto the main
     * thread.
     */
    private View libraryLayout;
    private ProgressBar progressBar;
    private Button settingsButton;
    private Button myLibButton;
    private Button syncButton;
    private Button searchButton;
    /**
     * Screen size bits from the configuration. LARGE or XLARGE selects R.layout.main and four
     * covers per row. Anything else, including the SMALL default used when the size cannot be
     * read, selects R.layout.main_normal and three covers per row.
     */
    private int screenType;
    /**
     * The book whose archive is being fetched or opened. DownloadTask.onDownloadFinished reads it
     * to find the downloaded file. For that reason, each tap handler and the book branch of
     * onActivityResult set it before they call downloadFile.
     */
    private Book selectedBook;

    /**
     * Cover images held in memory, either built from PicStore rows or downloaded. Entries are
     * matched to books by getId, which holds the book id. Their positions do not follow the
     * positions in books.
     */
    private ArrayList<CoverImage> pictures = new ArrayList<CoverImage>();
    /**
     * Adapter over books. Deletion and the sync merge each post a notifyDataSetChanged call after
     * they change the list.
     */
    private SampleBookCoverAdapter bookAdapter;
    /**
     * Adapter over pictures. A call to notifyDataSetChanged is posted after a downloaded cover is
     * added.
     */
    private BookCoverAdapter imageAdapter;
    /**
     * Book ids in the same order as books. mergeSyncedBooks checks this list for known ids, and it
     * removes entries from both lists at one shared position, so the two lists must stay aligned.
     */
    private ArrayList<Integer> bookIds = new ArrayList<Integer>();
    /**
     * Book ids of the covers in pictures, appended together with each cover. A match at position k
     * in this list is read as pictures.get(k).
     */
    private ArrayList<Integer> pictureIds = new ArrayList<Integer>();
    private boolean firstSync = true;
    /**
     * The library button ignores taps while this is true. onCreate sets it to false.
     */
    private boolean signingOut;
    /**
     * Refers to the bundle last passed to onSaveInstanceState. onRestoreInstanceState clears it.
     */
    private Bundle savedState;
    /**
     * The cover view that was last long-pressed. Its id is the book id, which the delete and
     * report options read.
     */
    private ImageView selectedBookImage;
    /**
     * The settings, delete and info dialogs each get their own copy of the library_settings layout
     * and fill its listView1. extraDialog gets the same layout, but no list is filled for it.
     */
    private Dialog settingsDialog;
    private Dialog deleteDialog;
    private Dialog extraDialog;
    private Dialog infoDialog;
    /**
     * Set when the sync button is tapped. onCreate starts it as false.
     */
    private boolean syncRequested;
    /**
     * Set once arrangeBookTable shows a cover decoded from stored bytes.
     */
    private boolean picturesLoaded;
    /**
     * Makes the hidden placeholder rows in onCreate get built at most once per table. onCreate
     * resets it to false before building the table.
     */
    private boolean extraRowsAdded;
    private boolean firstSyncDone = true;
    private ArrayList<Book> pendingBooks = new ArrayList<Book>();
    private boolean pendingFlag;

    /**
     * The string returned by the application's getLastPosition(). It is passed as the second
     * argument to the MyBooksDao instances opened in loadBooksFromDb and mergeSyncedBooks.
     */
    private String dbPath;

    /**
     * Books in display order. Each cover view bound to a book carries that book's position in this
     * list as its tag.
     */
    private ArrayList<Book> books = new ArrayList<Book>();

    /**
     * The current user's value from the application. It names the user folder under filesDirPath
     * and scopes the stored books, the covers and most web-service calls. It stays null if reading
     * the user throws in onCreate.
     */
    String userId;

    private boolean loadingDone;


    /**
     * Keeps the text between the last slash and the first "?" after it, by replacing the whole
     * string with that captured group. For ".../covers/a1.jpg?size=2" the result is "a1.jpg". For
     * ".../dir/" the greedy match backs off and returns "dir". A string with no slash does not
     * match and comes back unchanged.
     */
    public static String fileNameFromUrl(String url) {
        return url.replaceFirst(".*/([^/?]+).*", "$1");
    }

    /**
     * Resolves both paths with getCanonicalPath, which folds "." and ".." and follows symbolic
     * links, then requires the target to start with the base plus a separator. With base /f/42,
     * the path /f/42/b7/b7.zip passes. The path /f/42/../43/x.zip resolves to /f/43/x.zip and
     * fails. The base itself also fails. An IOException from either lookup yields false.
     */
    private boolean isInsideFolder(String basePath, String path) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The appended separator stops a sibling such as /f/421 from matching the base /f/42.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The AsyncTask parameters are {url, destPath}. DownloadTask shows the download dialog, writes
     * the file and then opens selectedBook if the file exists. The call is made from the main
     * thread, where each caller here runs.
     */
    private void downloadFile(String url, String destPath) {
        new DownloadTask().execute(new String[]{url, destPath});
    }

    /**
     * Extracts the archive at zipFilePath into unzipLocation with zip4j and returns whether
     * extraction succeeded. Callers run it on a worker thread and open BookReader only when it
     * returns true.
     */
    private boolean extractBook(String zipFilePath, String unzipLocation, String password) {
        File unzipDir = new File(unzipLocation);
        // Removing the previous extraction first means files from a book opened earlier do not
        // remain beside the new one.
        if (unzipDir.exists()) {
            deleteRecursive(unzipDir);
        }
        try {
            net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(zipFilePath);
            // The stored password is applied only when the archive reports encryption. An
            // unencrypted archive extracts whatever password the book carries.
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(password);
            }
            // On a ZipException (a corrupt archive or a wrong password) the archive is deleted, so
            // the next tap downloads it again, and callers do not open BookReader.
            zipFile.extractAll(unzipLocation);
        } catch (net.lingala.zip4j.exception.ZipException e) {
            new File(zipFilePath).delete();
            // This dismiss runs on the calling worker thread. On success the dialog is left
            // showing while the reader launch is posted.
            openProgressDialog.dismiss();
            return false;
        }
        return true;
    }

    /**
     * Fills the settings list and maps taps by position: 0 signs out, 1 changes the password, 2
     * opens the info dialog, 3 closes the list, and 4 does nothing. Any tap first dismisses
     * settingsDialog. The sign-out and password options each pick one of two dialog ids by UI
     * language, so each pair of ids stands for one action.
     */
    private void populateSettingsList() {
        System.out.println("populateListView");
        // English labels. Positions 2 and 4 are blank, yet a tap on the blank row at position 2
        // still opens infoDialog.
        final String[] settings = {"Sign Out", "Change Password", "", "dismiss", ""};
        // The Arabic labels replace the English ones in place, which keeps the positions that the
        // click handler switches on.
        if (((iKitabApp) getApplication()).isArabicUi()) {
            settings[0] = "تسجيل الخروج";
            settings[1] = "تغيير كلمة السر";
            settings[2] = "تواصل معنا";
            settings[3] = "رجوع";
            settings[4] = "";
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, R.layout.setting_layout, settings);
        // Each list dialog has its own content view, so listView1 is looked up in that dialog and
        // not in the activity.
        ListView lv = (ListView) settingsDialog.findViewById(R.id.listView1);
        lv.setAdapter(adapter);
        lv.setFadingEdgeLength(5);
        lv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                // Dismissing first lets the chosen dialog replace the settings list. Position 3
                // dismisses again, which changes nothing more.
                settingsDialog.dismiss();
                System.out.println("the position is: " + position);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // showDialog builds the requested dialog in onCreateDialog on first use. The UI
                // language decides which of the twin ids is requested.
                if (position == 0) {
                    if (((iKitabApp) getApplication()).isArabicUi()) {
                        showDialog(DIALOG_SIGNOUT);
                    } else {
                        showDialog(DIALOG_SIGNOUT_EN);
                    }
                } else if (position == 1) {
                    if (((iKitabApp) getApplication()).isArabicUi()) {
                        showDialog(DIALOG_CHANGEPW);
                    } else {
                        showDialog(DIALOG_CHANGEPW_EN);
                    }
                } else if (position == 2) {
                    infoDialog.show();
                } else if (position == 3) {
                    settingsDialog.dismiss();
                }
            }
        });
    }

    /**
     * Fills the info list with a fixed contact text, an email address, a back label and a blank
     * row. Any tap closes infoDialog, and position 2 also dismisses it explicitly.
     */
    private void populateInfoList() {
        System.out.println("populateInfoView");
        final String[] settings = {"دار المثال\nهيئة المثال\nالعنوان: شارع المثال\nرقم الهاتف:0000000000", "contact@mail.example", "رجوع", ""};

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, R.layout.setting_layout, settings);
        ListView lv = (ListView) infoDialog.findViewById(R.id.listView1);
        lv.setAdapter(adapter);
        lv.setFadingEdgeLength(5);
        lv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                infoDialog.dismiss();
                System.out.println("the position is: " + position);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                if (position == 2) {
                    infoDialog.dismiss();
                }
            }
        });
    }


    /**
     * Fills the long-press menu for one cover: 0 deletes the book, 1 opens an email report, 2
     * closes the menu, and 3 does nothing. The target book is the one whose id equals the id of
     * selectedBookImage, which was set when the cover was long-pressed.
     */
    private void populateDeleteList() {
        System.out.println("populateDeleteListView");
        // English labels. The Arabic labels replace them at the same positions.
        final String[] booksettings = {"Delete Book from Library", "Inform support about a problem with the book", "dismiss", ""};
        if (((iKitabApp) getApplication()).isArabicUi()) {
            booksettings[0] = "حذف الكتاب";
            booksettings[1] = "اعلام المجلس عن خطا في هذا الكتاب";
            booksettings[2] = "رجوع";
            booksettings[3] = "";
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, R.layout.setting_layout, booksettings);
        ListView lv = (ListView) deleteDialog.findViewById(R.id.listView1);
        lv.setAdapter(adapter);
        lv.setFadingEdgeLength(5);
        lv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                deleteDialog.dismiss();
                System.out.println("the position is: " + position);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                if (position == 0) {
                    // The view id was set to the book id when the cover was bound, so this value
                    // selects a book, not a list position.
                    int bookId = selectedBookImage.getId();
                    // Only the first book with that id is handled. The break after the match ends
                    // the loop, which matters because books shrinks inside it.
                    for (int i = 0; i < books.size(); i++) {
                        Book book = books.get(i);
                        if (book.getId() == bookId) {
                            String userDirPath = filesDirPath + "/" + userId;
                            // The folder name is the file name up to its last dot, so for b7.zip
                            // the path is filesDirPath/userId/b7/b7.zip. A file name with no dot
                            // makes substring(0, -1) throw StringIndexOutOfBoundsException.
                            String bookDirPath = userDirPath + "/" + book.getFileName().substring(0, book.getFileName().lastIndexOf(".")) + "/" + book.getFileName();
                            File bookFile = new File(bookDirPath);
                            // Only the archive is removed, and only when its resolved path stays
                            // inside the user's folder. The per-book folder and any cover file
                            // that downloadCover wrote there remain.
                            if (bookFile.exists() && isInsideFolder(userDirPath, bookDirPath)) {
                                bookFile.delete();
                            }
                            MyBooksDao mbd = new MyBooksDao(iKitabMyLibrary.this, "");
                            mbd.open();
                            // This lookup and the one after deleteBook only log whether a row is
                            // still present. They do not change what happens next.
                            Cursor cursor = mbd.findBook(book.getId(), userId);
                            if (cursor == null) {
                                System.out.println("book deleted successfully");
                            } else {
                                cursor.moveToFirst();
                                int mCount = cursor.getCount();
                                System.out.println("the book was not deleted from the database count " + mCount);
                            }
                            // Removes the row for this book id and user from the local book table.
                            mbd.deleteBook(book.getId(), userId);
                            System.out.println("deletebook");
                            // Removes the book from books by position. bookIds.remove is passed an
                            // Integer, so it removes the first element equal to that id, not the
                            // element at that index.
                            for (int j = 0; j < books.size(); j++) {
                                if (books.get(j).getId() == book.getId()) {
                                    books.remove(j);
                                    bookIds.remove(book.getId());
                                    break;
                                }
                            }
                            cursor = mbd.findBook(book.getId(), userId);
                            if (cursor == null) {
                                System.out.println("book deleted successfully");
                            } else {
                                cursor.moveToFirst();
                                int mCount = cursor.getCount();
                                System.out.println("the book was not deleted from the database count " + mCount);
                            }
                            mbd.close();
                            // Removes the stored cover bytes, so a later loadPicturesFromDb does
                            // not bring the cover back.
                            PicStore picStore = new PicStore(iKitabMyLibrary.this);
                            picStore.open();
                            picStore.delete(book.getId(), userId);
                            picStore.close();
                            // Cover positions do not follow book positions. The cover is therefore
                            // found by id, and its id is then searched for separately in
                            // pictureIds.
                            for (int j = 0; j < pictures.size(); j++) {
                                if (pictures.get(j).getId().intValue() == book.getId().intValue()) {
                                    pictures.remove(j);
                                    for (int k = 0; k < pictureIds.size(); k++) {
                                        if (pictureIds.get(k).intValue() == book.getId().intValue()) {
                                            pictureIds.remove(k);
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                            // The adapter notification is posted so it runs on the main thread
                            // after this handler returns.
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    bookAdapter.notifyDataSetChanged();
                                }
                            };
                            libraryLayout.post(runnable);
                            // Hides every cover view and then rebinds the views from the shortened
                            // books list, so each later book moves up one slot.
                            removeAllBookImages();
                            // The server is told the user id and getIdAutoSub(), not the book id.
                            // The local removal has already happened, so a failed call leaves the
                            // book gone here and only shows an error dialog.
                            final com.zalmevio.webservice.BookDeleter bookDeleter = new com.zalmevio.webservice.BookDeleter(userId, book.getIdAutoSub());
                            // The SOAP call runs on its own thread. Each failure posts its dialog
                            // to the main thread, because showDialog is called there.
                            Thread deleteThread = new Thread(new Runnable() {
                                public void run() {

                                    try {
                                        // UnknownHostException is caught before IOException
                                        // because it is a subclass; the reverse order would not
                                        // compile, since the later clause could not be reached.
                                        // Host and I/O failures show the connection dialog, and
                                        // SoapFault and parse failures show the web-service error
                                        // dialog.
                                        bookDeleter.deleteBook();
                                    } catch (java.net.UnknownHostException e) {
                                        Runnable runnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                System.out.println("UnknownHostException");
                                                if (((iKitabApp) getApplication()).isArabicUi()) {
                                                    showDialog(DIALOG_CONNECTION_FAILED_SYNC);
                                                } else {
                                                    showDialog(DIALOG_CONNECTION_FAILED_SYNC_EN);
                                                }
                                            }
                                        };
                                        libraryLayout.post(runnable);

                                    } catch (org.ksoap2.SoapFault e) {
                                        Runnable runnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                System.out.println("SoapFault");
                                                if (((iKitabApp) getApplication()).isArabicUi()) {
                                                    showDialog(DIALOG_SYNC_WS_ERROR);
                                                } else {
                                                    showDialog(DIALOG_SYNC_WS_ERROR_EN);
                                                }
                                            }
                                        };
                                        libraryLayout.post(runnable);

                                    } catch (org.xmlpull.v1.XmlPullParserException e) {
                                        Runnable runnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                System.out.println("XmlPullParserException");
                                                if (((iKitabApp) getApplication()).isArabicUi()) {
                                                    showDialog(DIALOG_SYNC_WS_ERROR);
                                                } else {
                                                    showDialog(DIALOG_SYNC_WS_ERROR_EN);
                                                }
                                            }
                                        };
                                        libraryLayout.post(runnable);

                                    } catch (IOException e) {
                                        Runnable runnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                System.out.println("IOException");
                                                if (((iKitabApp) getApplication()).isArabicUi()) {
                                                    showDialog(DIALOG_CONNECTION_FAILED_SYNC);
                                                } else {
                                                    showDialog(DIALOG_CONNECTION_FAILED_SYNC_EN);
                                                }
                                            }
                                        };
                                        libraryLayout.post(runnable);

                                    }
                                }
                            });
                            // The thread runs independently of this handler. Nothing waits for its
                            // result before the menu closes.
                            deleteThread.start();
                            break;
                        }

                    }
                    // Hides the pressed cover at once. The hide-all and rebind runnables posted
                    // above run after this handler returns, so the view is shown again if its slot
                    // still holds a book.
                    selectedBookImage.setVisibility((View.GONE));
                } else if (position == 1) {
                    // The report body names the view id, which is the book id, and the user id.
                    int bookId = selectedBookImage.getId();
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // The message/rfc822 type narrows the chooser to apps that handle email.
                    emailIntent.setType("message/rfc822");
                    String[] recipient = {"support@vendor.example"};
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipient);
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "iKitab client");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, " An error has occured with the book: " + bookId + ", for the user: " + userId);

                    // If the launch throws ActivityNotFoundException, a short toast reports that
                    // no email client is installed.
                    try {
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(iKitabMyLibrary.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                } else if (position == 2) {
                    deleteDialog.dismiss();
                }

            }
        });
    }


    /**
     * Does nothing when popupWindow is null, so onDestroy can call it whether or not a popup was
     * ever created.
     */
    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private PopupWindow popupWindow;

    private void releaseResources() {

    }


    /**
     * Reads every stored book of userId through MyBooksDao and appends a Book to books and its id
     * to bookIds. It does not clear either list, so each call adds all stored rows again; onCreate
     * clears both lists before its call. bookCount records the row count.
     */
    private void loadBooksFromDb() {
        MyBooksDao mDbHelper = new MyBooksDao(this, dbPath);
        mDbHelper.open();
        Cursor cursor = mDbHelper.findBooksByUser(userId);
        // moveToFirst positions the cursor, and the loop runs exactly getCount times, calling
        // moveToNext after each row. With no rows the loop body never runs.
        cursor.moveToFirst();
        int bookCount = cursor.getCount();
        this.bookCount = bookCount;
        System.out.println("bookCount " + bookCount);
        for (int i = 0; i < bookCount; i++) {
            Integer id = cursor.getInt(cursor.getColumnIndex("id"));
            Integer idAutoSub = cursor.getInt(cursor.getColumnIndex("idautosub"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String author = cursor.getString(cursor.getColumnIndex("author"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
            String coverImage = cursor.getString(cursor.getColumnIndex("cover_image"));
            String dateString = cursor.getString(cursor.getColumnIndex("date"));
            String bookUrl = cursor.getString(cursor.getColumnIndex("url"));
            // In the language column, 1 maps to true and any other value maps to false.
            int tempLanguage = cursor.getInt(cursor.getColumnIndex("language"));
            boolean language = true;
            if (tempLanguage == 1) {
                language = true;
            } else {
                language = false;
            }
            String itemFormat = cursor.getString(cursor.getColumnIndex("item_format"));
            Date date = null;
            // A string not in dd/MM/yyyy form throws ParseException, which is swallowed and leaves
            // date null for that book.
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            try {
                date = formatter.parse(dateString);
            } catch (ParseException e) {
            }
            String tempLastPage = cursor.getString(cursor.getColumnIndex("last_page_accessed"));
            // Both position columns must hold decimal integers. Otherwise Integer.parseInt throws
            // NumberFormatException, and nothing in this method catches it.
            int lastPageAccessed = Integer.parseInt(tempLastPage);

            tempLastPage = cursor.getString(cursor.getColumnIndex("last_chap_accessed"));
            int lastChapAccessed = Integer.parseInt(tempLastPage);

            String tempIsResume = cursor.getString(cursor.getColumnIndex("is_resume"));
            // is_resume is stored as 1 or 0.
            Boolean isResume = "1".equals(tempIsResume);
            String mess = "$$$$$$$$$$$$$$$$$$$$$$$$$$$$ lastPageAccessed: " + (lastPageAccessed) + " lastChapAccessed: " + lastChapAccessed + " isresume: " + isResume;

            String desc = cursor.getString(cursor.getColumnIndex("desc"));
            Book book = new Book(id, title, author, password, coverImage, date, language, itemFormat, bookUrl, userId, fileName, idAutoSub, "", desc);

            book.setLastPage(lastPageAccessed);
            book.setLastChap(lastChapAccessed);

            // The stored flag is applied first. The check below can still mark the book as
            // resumed.
            if (isResume) {
                book.markResumed();
            } else {
                book.clearResume();
            }

            // A position past the start forces the resumed state whatever is_resume says. Page 5
            // in chapter 2 with is_resume 0 ends up resumed. Page 1 in chapter 3 keeps the stored
            // flag, because both conditions must hold.
            if (lastPageAccessed != 1 && lastChapAccessed != 0) {
                book.markResumed();
            }
            // books and bookIds receive the same book at the same step, which keeps their
            // positions aligned.
            books.add(book);
            bookIds.add(id);

            cursor.moveToNext();
        }
        cursor.close();
        mDbHelper.close();

    }

    /**
     * Reads every stored cover of userId and appends a CoverImage to pictures and its id to
     * pictureIds, in row order. Like loadBooksFromDb, it does not clear the lists first, so a
     * second call duplicates entries.
     */
    private void loadPicturesFromDb() {
        PicStore stickerStore = new PicStore(this);
        stickerStore.open();
        Cursor cursor = stickerStore.queryByUser(userId);
        cursor.moveToFirst();
        int bookCount = cursor.getCount();
        System.out.println("bookCount " + bookCount);
        for (int i = 0; i < bookCount; i++) {
            Integer id = cursor.getInt(cursor.getColumnIndex("id"));
            // This local userId shadows the field. Each CoverImage gets the user id stored in its
            // own row.
            String userId = cursor.getString(cursor.getColumnIndex("user_id"));
            byte[] pic = cursor.getBlob(cursor.getColumnIndex("pic"));
            CoverImage coverImage = new CoverImage(id, userId, pic);
            pictures.add(coverImage);
            pictureIds.add(id);
            cursor.moveToNext();
        }
        cursor.close();
        stickerStore.close();
    }


    /**
     * Binds the image views in bookTable to books and their covers. All of the work is posted to
     * libraryLayout and runs later on the main thread, after runnables posted earlier, while the
     * loading dialog is dismissed at call time. Each visited view gets the book id as its id and
     * the book's position as its tag. A view that turns from hidden to visible also gets its tap
     * and long-press listeners.
     */
    public void arrangeBookTable() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The display width in pixels picks the minimum cover size on normal screens.
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;

                System.out.println("go through table view");
                Bitmap bmImg = null;
                System.out.println("tl.getChildCount(): " + bookTable.getChildCount());
                // Child positions count spacer rows too. Spacer rows have no children, so the
                // inner loop does nothing for them.
                for (int i = 0; i < bookTable.getChildCount(); i++) {
                    View view = bookTable.getChildAt(i);
                    // Only an exact TableRow class is treated as a row, and a hidden row is shown
                    // again first.
                    if (view.getClass() == (TableRow.class)) {
                        System.out.println("TableRow visibility: " + view.getVisibility());
                        if (view.getVisibility() == View.GONE)
                            view.setVisibility(View.VISIBLE);
                        System.out.println("row count: " + ((TableRow) view).getChildCount());
                        int ccount = ((TableRow) view).getChildCount();

                        // Rows with more than four children are read only up to four on large
                        // screens and up to three otherwise. A row with four or fewer children
                        // keeps its full count.
                        if (ccount > 4) {
                            if (screenType == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenType == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                                ccount = 4;
                            } else {
                                ccount = 3;
                            }
                        }

                        for (int j = 0; j < ccount; j++) {
                            View view2 = ((TableRow) view).getChildAt(j);
                            Class class_ = view2.getClass();
                            System.out.println("i: " + i + " j: " + j);
                            int index;
                            if (screenType == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenType == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                                // A book row at child position 2r holds books from 4r on large
                                // screens and from 3r otherwise, because i*4/2 equals 4r and i*3/2
                                // equals 3r when i is even. For child 4 and column 1 this gives
                                // book 9, or book 7 on a normal screen.
                                index = i * 4 / 2 + j;
                            } else {
                                index = i * 3 / 2 + j;
                            }

                            System.out.println("bookIndex: " + index);
                            // The return leaves the whole posted runnable. Later rows keep their
                            // current state, and setStretchAllColumns at the end is skipped on
                            // this pass.
                            if (index >= books.size()) {
                                return;

                            }
                            Book currentBook;
                            currentBook = books.get(index);
                            System.out.println("after setting visibility current Book id: " + currentBook.getId());
                            int bookindex = index;

                            // A malformed cover URL only logs and leaves url null. A later
                            // download attempt then throws NullPointerException, which the general
                            // catch below swallows.
                            URL url = null;
                            String urlstring = currentBook.getCoverImage();
                            try {
                                url = new URL(urlstring);
                            } catch (MalformedURLException e) {
                                System.out.println("MalformedURLException");
                            }
                            // The delete menu matches on the id, and the tap handler reads the tag
                            // as a position in books. Both are rewritten on each pass that reaches
                            // the view, so a view follows whichever book now sits in its slot.
                            view2.setId(currentBook.getId());
                            view2.setTag(bookindex);

                            // Minimum sizes are set here only on normal screens, where onCreate
                            // also gives the cover views these sizes.
                            if (!(screenType == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenType == Configuration.SCREENLAYOUT_SIZE_LARGE)) {

                                // Screens narrower than 1000 pixels get covers of at least 150 by
                                // 200. Wider screens get at least 270 by 350.
                                if (width < 1000) {
                                    ((ImageView) view2).setMinimumHeight(200);
                                    ((ImageView) view2).setMinimumWidth(150);
                                } else {
                                    ((ImageView) view2).setMinimumHeight(350);
                                    ((ImageView) view2).setMinimumWidth(270);
                                }
                            }
                            System.out.println("imageView: " + view2.toString());

                            // ii ends at the position of the matching id. The bounds check guards
                            // the pictures.get(ii) read below in case pictureIds holds more
                            // entries than pictures.
                            boolean alreadyLoaded = false;
                            int ii;
                            for (ii = 0; ii < pictureIds.size(); ii++) {
                                if (pictureIds.get(ii).intValue() == currentBook.getId().intValue()) {
                                    if (ii < pictures.size()) {
                                        alreadyLoaded = true;
                                        System.out.println("@@@@@@@@@found pic");
                                        break;
                                    }
                                }
                            }

                            // A book without a stored cover fetches it now, shows it, saves it to
                            // PicStore and appends it to both picture lists, so the next pass
                            // finds it in memory.
                            if (!alreadyLoaded) {

                                try {
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    conn.setDoInput(true);
                                    conn.connect();
                                    InputStream is = conn.getInputStream();
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    // decodeStream returns null for data that is not an image.
                                    // compress then throws NullPointerException, the catch below
                                    // handles it, and nothing is stored.
                                    bmImg = BitmapFactory.decodeStream(is);
                                    // The cover is re-encoded as PNG before it is stored. PNG is
                                    // lossless, so the quality argument of 100 has no effect on
                                    // it.
                                    bmImg.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                    ((ImageView) view2).setImageBitmap(bmImg);
                                    byte[] buff = baos.toByteArray();
                                    System.out.println("getting picture with book id: " + currentBook.getId());
                                    CoverImage pic = new CoverImage(currentBook.getId(), userId, buff);

                                    PicStore picStore = new PicStore(iKitabMyLibrary.this);
                                    picStore.open();
                                    picStore.insert(pic);
                                    System.out.println("insertbook for pics");
                                    pictures.add(pic);
                                    pictureIds.add(pic.getId());
                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {

                                            imageAdapter.notifyDataSetChanged();
                                        }
                                    };
                                    libraryLayout.post(runnable);
                                    picStore.close();
                                } catch (IOException ex) {
                                    System.out.println("IOException");

                                } catch (Exception e) {
                                    System.out.println("IOException");
                                }
                            } else {
                                // The stored bytes are decoded straight into a Bitmap for this
                                // view, with no network access.
                                CoverImage picture = pictures.get(ii);
                                byte[] array = picture.getBytes();
                                System.out.println("pic id : " + picture.getId());
                                Bitmap bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(array));
                                ((ImageView) view2).setImageBitmap(bmp);
                                picturesLoaded = true;
                            }

                            // Listeners are added only when a view turns visible. A view that was
                            // already visible keeps the listeners it was given before. The
                            // handlers read the tag at tap time, so they act on the book currently
                            // bound to the view.
                            if ((view2).getVisibility() == View.GONE) {
                                (view2).setVisibility(View.VISIBLE);
                                (view2).setOnLongClickListener(new View.OnLongClickListener() {
                                    public boolean onLongClick(View v) {
                                        // Records the pressed view so the delete menu can read its
                                        // id.
                                        selectedBookImage = (ImageView) v;
                                        deleteDialog.show();
                                        return true;
                                    }
                                });
                                (view2).setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // The tag holds an Integer position, which is read back
                                        // through its string form.
                                        int position = Integer.parseInt((v.getTag()).toString());
                                        final Book book = books.get(position);
                                        selectedBook = book;
                                        final String userDirPath = filesDirPath + "/" + userId;
                                        // This uses the same path rule as deletion: the folder is
                                        // the file name up to its last dot, under the user's
                                        // folder.
                                        final String downloadedDirName = book.getFileName().substring(0, book.getFileName().lastIndexOf("."));
                                        final String bookDirPath = userDirPath + "/" + downloadedDirName + "/" + book.getFileName();
                                        File bookFile = new File(bookDirPath);
                                        // A missing archive is downloaded to its final path from
                                        // the URL that getItemFormat() returns. DownloadTask opens
                                        // the book once the file has been written.
                                        if (!bookFile.exists()) {
                                            String imageUrl = book.getItemFormat();
                                            downloadFile(imageUrl, bookDirPath);
                                        } else {
                                            // The dialog is shown before the thread starts, so it
                                            // covers the whole extraction.
                                            openProgressDialog.show();
                                            Thread unzipThread = new Thread(new Runnable() {
                                                public void run() {
                                                    String zipfile = bookDirPath;
                                                    String unzipLocation = filesDirPath + "/BookUnZipDir";

                                                    // After a failed extraction the runnable returns
                                                    // without opening the reader. Otherwise the Book is
                                                    // handed over through the application object, not
                                                    // through the intent, and then the launch is posted.
                                                    if (!extractBook(zipfile, unzipLocation, book.getPassword()))
                                                        return;

                                                    ((iKitabApp) getApplication()).setBookModel(book);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("BOOKDIRPATH", userDirPath + "/" + downloadedDirName);
                                                    Runnable runnable = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Request code 0 is shared with the other activities
                                                            // launched here, so onActivityResult tells the
                                                            // replies apart by the extras they carry.
                                                            Intent bookReaderIntent = new Intent(context, BookReader.class);
                                                            startActivityForResult(bookReaderIntent, 0);
                                                        }

                                                    };
                                                    libraryLayout.post(runnable);
                                                }
                                            });
                                            unzipThread.start();
                                        }
                                    }
                                });
                            }
                        }
                    }
                    ((TableRow) view).setGravity(Gravity.CENTER);
                    ((TableRow) view).setLayoutParams(new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.FILL_PARENT,
                            TableLayout.LayoutParams.FILL_PARENT, 1f));
                }

                // Stretching all columns spreads the covers across the table width.
                bookTable.setStretchAllColumns(true);
            }
        };
        // The runnable is queued behind any hide pass posted before it, such as the one from
        // removeAllBookImages.
        libraryLayout.post(runnable);
        // The dismiss happens now, before the posted binding has run.
        loadingProgressDialog.dismiss();
    }


    private int currentRow;
    private boolean initialized;


    /**
     * Downloads one book's cover file into that book's folder, named after the last path part of
     * the cover URL. It runs only when the file is missing and the path stays inside the user's
     * folder. thread.run() is called rather than start(), so the body runs on the caller's thread
     * before this method returns; when called from mergeSyncedBooks, that is the sync worker.
     */
    public void downloadCover(final Book book) {
        final String urlstring = book.getCoverImage();
        String coverImageName = fileNameFromUrl(book.getCoverImage());
        String downloadedDirName = book.getFileName().substring(0, book.getFileName().lastIndexOf("."));
        // For cover URL .../c/b7.png and file b7.zip the target is filesDirPath/userId/b7/b7.png.
        final String coverDirPath = (filesDirPath + "/" + userId + "/" + downloadedDirName + "/" + coverImageName);
        File bookFile = new File(coverDirPath);
        if (!bookFile.exists() && isInsideFolder(filesDirPath + "/" + userId, coverDirPath)) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    // mergeSyncedBooks creates the book folder just before it calls this method.
                    FileDownloader.downloadFile(urlstring, coverDirPath);
                    Runnable handler = new Runnable() {
                        @Override
                        public void run() {
                            bookAdapter.notifyDataSetChanged();
                        }
                    };
                    // The adapter refresh is posted so it runs on the main thread.
                    libraryLayout.post(handler);
                }
            });
            thread.run();

        }
    }

    /**
     * Deletes a folder tree depth-first. Plain files are deleted, subfolders recurse, and the
     * folder itself is deleted last, which gives the return value. A path that does not exist
     * returns false from delete(). When listFiles returns null, as it does for a plain file or a
     * read error, the method returns true without deleting anything. Callers pass the BookUnZipDir
     * folder.
     */
    public boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            File[] fileOrDirectoryList = fileOrDirectory.listFiles();
            if (fileOrDirectoryList == null) {
                return true;
            }
            for (int i = 0; i < fileOrDirectoryList.length; i++) {
                // The results of nested deletes are not checked. Only the top-level delete decides
                // the return value.
                if (fileOrDirectoryList[i].isDirectory())
                    deleteRecursive(fileOrDirectoryList[i]);
                else
                    fileOrDirectoryList[i].delete();
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Hides every visible image view in bookTable, then calls arrangeBookTable, whose runnable is
     * queued after this one, so the table is rebound from the current books list. Hiding first
     * also makes arrangeBookTable re-attach the listeners, because it adds them only to views it
     * turns visible.
     */
    public void removeAllBookImages() {
        System.out.println("removeAllBooks");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                System.out.println("removeAllBooks go through table view");
                System.out.println("removeAllBooks tl.getChildCount(): " + bookTable.getChildCount());
                for (int i = 0; i < bookTable.getChildCount(); i++) {
                    View view = bookTable.getChildAt(i);
                    if (view.getClass() == (TableRow.class)) {
                        System.out.println("removeAllBooks row count: " + ((TableRow) view).getChildCount());
                        for (int j = 0; j < ((TableRow) view).getChildCount(); j++) {
                            View view2 = ((TableRow) view).getChildAt(j);
                            Class class_ = view2.getClass();
                            // Only exact ImageView instances are hidden. Subclasses are left as
                            // they are.
                            if (class_ == ImageView.class) {
                                if (view2.getVisibility() == View.VISIBLE)
                                    ((ImageView) view2).setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        };
        libraryLayout.post(runnable);
        arrangeBookTable();
    }

    //region BookSyncing

    private ArrayList<Book> syncBookArray = new ArrayList<Book>();

    /**
     * Syncs the local library with the server's list for userId. Offline, it loads the stored
     * books and covers, closes the loading dialog and calls showDialog directly, so it has to run
     * on the main thread. Online, it runs BookedBooksSyncer on a worker thread and passes a
     * returned list to mergeSyncedBooks, which also fetches covers and redraws the table.
     */
    public void syncBooksFromServer() {
        System.out.println("performOrderBooksWebService");
        if (!((iKitabApp) getApplication()).isNetworkAvailable()) {
            // These calls append to books and pictures without clearing them first.
            loadBooksFromDb();
            loadPicturesFromDb();
            loadingProgressDialog.dismiss();
            if (((iKitabApp) getApplication()).isArabicUi()) {
                showDialog(DIALOG_CONNECTION_FAILED_SYNC);
            } else {
                showDialog(DIALOG_CONNECTION_FAILED_SYNC_EN);
            }
        } else {
            // The syncer is built on the calling thread and used only by the worker below.
            final com.zalmevio.webservice.BookedBooksSyncer bookedBooksSyncer = new com.zalmevio.webservice.BookedBooksSyncer(userId);
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {

                        bookedBooksSyncer.syncBookedBooks();
                        // getMessage is read after the call. Its value decides whether a list is
                        // merged, an empty list is merged, or nothing happens.
                        String message = bookedBooksSyncer.getMessage();
                        System.out.println("syncBookArray size: " + syncBookArray.size());

                        // A null message means the call returned a book list. "No books found"
                        // is merged as an empty list, which deletes every stored book and redraws
                        // the table. Any other message leaves books unchanged.
                        if (message == null) {
                            syncBookArray = bookedBooksSyncer.getBooks();
                            System.out.println("syncBookArray count: " + syncBookArray.size());
                            mergeSyncedBooks();
                            // After the merge, any book still in books whose id is missing from
                            // the server list is removed from books and, at the same position,
                            // from bookIds. The == compares an Integer with an int, which unboxes
                            // the Integer and compares the values.
                            for (int i = 0; i < books.size(); i++) {
                                int tempid = books.get(i).getId();
                                Boolean bookFound = false;
                                for (int j = 0; j < syncBookArray.size(); j++) {
                                    if (syncBookArray.get(j).getId() == tempid) {
                                        bookFound = true;
                                        break;
                                    }
                                }
                                if (!bookFound) {
                                    books.remove(i);
                                    bookIds.remove(i);
                                }
                            }

                        } else if (message.equalsIgnoreCase("No books found")) {
                            syncBookArray = new ArrayList<Book>();
                            mergeSyncedBooks();
                        }


                    } catch (java.net.UnknownHostException e) {
                        // Each failure dismisses the loading dialog from the worker thread and
                        // posts the matching dialog: host and I/O errors show the connection
                        // message, and SoapFault and XML errors show the web-service message.
                        loadingProgressDialog.dismiss();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (((iKitabApp) getApplication()).isArabicUi()) {
                                    showDialog(DIALOG_CONNECTION_FAILED_SYNC);
                                } else {
                                    showDialog(DIALOG_CONNECTION_FAILED_SYNC_EN);
                                }
                            }
                        };
                        libraryLayout.post(runnable);

                    } catch (org.ksoap2.SoapFault e) {
                        loadingProgressDialog.dismiss();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (((iKitabApp) getApplication()).isArabicUi()) {
                                    showDialog(DIALOG_SYNC_WS_ERROR);
                                } else {
                                    showDialog(DIALOG_SYNC_WS_ERROR_EN);
                                }
                            }
                        };
                        libraryLayout.post(runnable);

                    } catch (org.xmlpull.v1.XmlPullParserException e) {
                        loadingProgressDialog.dismiss();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (((iKitabApp) getApplication()).isArabicUi()) {
                                    showDialog(DIALOG_SYNC_WS_ERROR);
                                } else {
                                    showDialog(DIALOG_SYNC_WS_ERROR_EN);
                                }
                            }
                        };
                        libraryLayout.post(runnable);
                    } catch (IOException e) {
                        loadingProgressDialog.dismiss();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (((iKitabApp) getApplication()).isArabicUi()) {
                                    showDialog(DIALOG_CONNECTION_FAILED_SYNC);
                                } else {
                                    showDialog(DIALOG_CONNECTION_FAILED_SYNC_EN);
                                }
                            }
                        };
                        libraryLayout.post(runnable);
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Makes books, bookIds and the local table match syncBookArray, on the sync worker. Each
     * server book gets its folder and cover file, and an id not yet in bookIds is inserted and
     * appended to both lists. Then each local id missing from the server list is removed from both
     * lists and the table. Example: bookIds [3,5,8] with server ids [5,8,9] give [3,5,8,9] after
     * the first loop and [5,8,9] after the second. An empty server list removes every book.
     */
    public void mergeSyncedBooks() {
        for (Book book : syncBookArray) {
            // Server file names must contain a dot, because the folder name is cut at the last
            // one.
            String downloadedDirName = book.getFileName().substring(0, book.getFileName().lastIndexOf("."));
            String bookDirPath = (filesDirPath + "/" + userId + "/" + downloadedDirName);
            File bookFile = new File(bookDirPath);
            // The folder is created only inside the user's folder. mkdirs also creates the user
            // folder itself when it is missing.
            if (!bookFile.exists() && isInsideFolder(filesDirPath + "/" + userId, bookDirPath)) {
                bookFile.mkdirs();
            }
            // This runs for every server book, new or already known. downloadCover itself skips
            // covers that are already on disk.
            downloadCover(book);
            // Only new ids reach the local table, so repeated syncs do not insert duplicate rows.
            if (!bookIds.contains(book.getId())) {
                //insert book into DB
                MyBooksDao mDbHelper = new MyBooksDao(this, dbPath);
                mDbHelper.open();
                mDbHelper.insertBook(book);
                books.add(book);
                bookIds.add(book.getId());

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        bookAdapter.notifyDataSetChanged();
                    }
                };
                libraryLayout.post(runnable);

                mDbHelper.close();
            }
        }
        // Removal uses the same position in bookIds and in books, so this pass relies on the two
        // lists being aligned.
        for (int j = 0; j < bookIds.size(); j++) {
            int bookId = bookIds.get(j);
            boolean found = false;
            for (int i = 0; i < syncBookArray.size(); i++) {
                if (syncBookArray.get(i).getId() == bookId) {
                    found = true;
                    break;
                }
            }
            // After a removal at position j, the next id shifts into j, so j-- makes the loop test
            // that id too.
            if (!found) {
                //delete book from db
                bookIds.remove(j);
                books.remove(j);
                j--;
                // The table row is deleted by id for this user.
                MyBooksDao mDbHelper = new MyBooksDao(this, dbPath);
                mDbHelper.open();
                mDbHelper.deleteBook(Integer.valueOf(bookId), userId);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        bookAdapter.notifyDataSetChanged();
                    }
                };
                libraryLayout.post(runnable);

                mDbHelper.close();
            }
        }

        // Marks the first merge as done, then fetches any covers that are still missing.
        firstSync = false;
        downloadPictures();
    }

    //endregion
    private int bookCount;


    /**
     * For every book in books with no entry in pictures, fetches the cover on the calling thread
     * and stores it in PicStore and in both picture lists. It then redraws the table. It is
     * reached from mergeSyncedBooks on the sync worker.
     */
    public void downloadPictures() {
        System.out.println("downloadPictures");
        int bookId;
        for (int i = 0; i < books.size(); i++) {

            boolean alreadyLoaded = false;
            Book book = books.get(i);
            bookId = book.getId();
            // A cover counts as present when any entry in pictures carries this book's id.
            for (int j = 0; j < pictures.size(); j++) {
                if (pictures.get(j).getId() == bookId) {
                    System.out.println("alreadyLoaded");
                    alreadyLoaded = true;
                    break;
                }
            }

            if (!alreadyLoaded) {
                String urlstring = book.getCoverImage();
                URL url = null;
                // A malformed URL leaves url null. openConnection then throws
                // NullPointerException, the general catch below handles it, and the book is
                // skipped.
                try {
                    url = new URL(urlstring);
                } catch (MalformedURLException e) {
                    System.out.println("MalformedURLException");
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    Bitmap bmImg = BitmapFactory.decodeStream(is);
                    // Covers are stored as lossless PNG bytes whatever format the server sent.
                    bmImg.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] buff = baos.toByteArray();
                    System.out.println("getting picture with book id: " + book.getId());
                    CoverImage pic = new CoverImage(book.getId(), userId, buff);

                    PicStore picStore = new PicStore(iKitabMyLibrary.this);
                    picStore.open();
                    picStore.insert(pic);
                    System.out.println("insertbook for pics");
                    // The cover and its id are appended together, so their positions stay matched.
                    pictures.add(pic);
                    pictureIds.add(book.getId());
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {

                            imageAdapter.notifyDataSetChanged();
                        }
                    };
                    libraryLayout.post(runnable);
                    picStore.close();
                } catch (IOException ex) {
                    System.out.println("IOException");

                } catch (Exception e) {
                    System.out.println("IOException");
                }
            }
        }
        System.out.println("end downloadPictures");
        // removeAllBookImages posts its view work, so this worker can call it. It hides all covers
        // and rebinds them, this time including the new images.
        removeAllBookImages();


    }

    /**
     * Handles replies from activities started with request code 0, and acts only on RESULT_OK. An
     * isAddSuggestion extra sends a book suggestion, and an isContactUs extra sends a contact
     * message. Any other reply is read as a request to open the book whose id is in the bookid
     * extra. Each web call runs on its own thread and posts its dialog back to the main thread.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("onActivityResult called with resultCode: " + resultCode);
        if (resultCode == RESULT_OK) {
            if (data.hasExtra("isAddSuggestion")) {
                String suggestedTitle = data.getStringExtra("title");
                String suggestedAuthor = data.getStringExtra("author");
                String suggestedPublisher = data.getStringExtra("publisher");
                // The title, author and publisher from the reply are sent together with the user
                // id.
                final com.zalmevio.webservice.SuggestBook addSuggestionWebServiceInterface = new com.zalmevio.webservice.SuggestBook(userId, suggestedTitle, suggestedAuthor, suggestedPublisher);
                System.out.println("addSuggestionWebServiceInterface");
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            addSuggestionWebServiceInterface.addSuggestion();
                            String response = addSuggestionWebServiceInterface.getResponse();
                            // The reply must be a decimal integer. Other text throws
                            // NumberFormatException, which none of the catch clauses below
                            // handles.
                            int responseInt = Integer.parseInt(response);
                            System.out.println("responseInt :" + responseInt);
                            // Only a reply of 1 is reported, and only with the Arabic UI. Any
                            // other number shows nothing.
                            if (responseInt == 1) {
                                System.out.println("successfully");
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (((iKitabApp) getApplication()).isArabicUi()) {
                                            showDialog(DIALOG_SUCCESSFULLY_SENT);
                                        }
                                    }
                                };
                                libraryLayout.post(runnable);
                            }
                        } catch (java.net.UnknownHostException e) {
                            // Network and SOAP failures map to the same dialogs that the library
                            // sync uses.
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (((iKitabApp) getApplication()).isArabicUi()) {
                                        showDialog(DIALOG_CONNECTION_FAILED_SYNC);
                                    } else {
                                        showDialog(DIALOG_CONNECTION_FAILED_SYNC_EN);
                                    }
                                }
                            };
                            libraryLayout.post(runnable);
                        } catch (org.ksoap2.SoapFault e) {
                            System.out.println("SoapFault");
                            Runnable runnable2 = new Runnable() {
                                @Override
                                public void run() {
                                    if (((iKitabApp) getApplication()).isArabicUi()) {
                                        showDialog(DIALOG_SYNC_WS_ERROR);
                                    } else {
                                        showDialog(DIALOG_SYNC_WS_ERROR_EN);
                                    }
                                }
                            };
                            libraryLayout.post(runnable2);
                        } catch (org.xmlpull.v1.XmlPullParserException e) {
                            System.out.println("XmlPullParserException");
                            Runnable runnable2 = new Runnable() {
                                @Override
                                public void run() {
                                    if (((iKitabApp) getApplication()).isArabicUi()) {
                                        showDialog(DIALOG_SYNC_WS_ERROR);
                                    } else {
                                        showDialog(DIALOG_SYNC_WS_ERROR_EN);
                                    }
                                }
                            };
                            libraryLayout.post(runnable2);
                        } catch (IOException e) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (((iKitabApp) getApplication()).isArabicUi()) {
                                        showDialog(DIALOG_CONNECTION_FAILED_SYNC);
                                    } else {
                                        showDialog(DIALOG_CONNECTION_FAILED_SYNC_EN);
                                    }
                                }
                            };
                            libraryLayout.post(runnable);
                        }
                    }
                });
                thread.start();
            } else if (data.hasExtra("isContactUs")) {
                // In this branch suggestedTitle carries the subject extra and suggestedAuthor
                // carries the content extra.
                String suggestedTitle = data.getStringExtra("subject");
                String suggestedAuthor = data.getStringExtra("content");
                final com.zalmevio.webservice.ContactUs contactUs = new com.zalmevio.webservice.ContactUs(userId, suggestedTitle, suggestedAuthor);
                System.out.println("addSuggestionWebServiceInterface");
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The same reply rule applies: the reply must be a decimal integer,
                            // and 1 is shown as success in Arabic only.
                            contactUs.sendContactEmail();
                            String response = contactUs.getResponse();
                            int responseInt = Integer.parseInt(response);
                            System.out.println("responseInt :" + responseInt);
                            if (responseInt == 1) {
                                System.out.println("successfully");
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (((iKitabApp) getApplication()).isArabicUi()) {
                                            showDialog(DIALOG_SUCCESSFULLY_SENT_ContactUs);
                                        }
                                    }
                                };
                                libraryLayout.post(runnable);
                            }
                        } catch (java.net.UnknownHostException e) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (((iKitabApp) getApplication()).isArabicUi()) {
                                        showDialog(DIALOG_CONNECTION_FAILED_SYNC);
                                    } else {
                                        showDialog(DIALOG_CONNECTION_FAILED_SYNC_EN);
                                    }
                                }
                            };
                            libraryLayout.post(runnable);
                        } catch (org.ksoap2.SoapFault e) {
                            System.out.println("SoapFault");
                            Runnable runnable2 = new Runnable() {
                                @Override
                                public void run() {
                                    if (((iKitabApp) getApplication()).isArabicUi()) {
                                        showDialog(DIALOG_SYNC_WS_ERROR);
                                    } else {
                                        showDialog(DIALOG_SYNC_WS_ERROR_EN);
                                    }
                                }
                            };
                            libraryLayout.post(runnable2);
                        } catch (org.xmlpull.v1.XmlPullParserException e) {
                            System.out.println("XmlPullParserException");
                            Runnable runnable2 = new Runnable() {
                                @Override
                                public void run() {
                                    if (((iKitabApp) getApplication()).isArabicUi()) {
                                        showDialog(DIALOG_SYNC_WS_ERROR);
                                    } else {
                                        showDialog(DIALOG_SYNC_WS_ERROR_EN);
                                    }
                                }
                            };
                            libraryLayout.post(runnable2);
                        } catch (IOException e) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (((iKitabApp) getApplication()).isArabicUi()) {
                                        showDialog(DIALOG_CONNECTION_FAILED_SYNC);
                                    } else {
                                        showDialog(DIALOG_CONNECTION_FAILED_SYNC_EN);
                                    }
                                }
                            };
                            libraryLayout.post(runnable);
                        }
                    }
                });
                thread.start();

            } else {
                // A missing bookid extra reads as 0.
                int bookId = data.getIntExtra("bookid", 0);
                System.out.println("bookid: " + bookId);
                Book book = new Book();
                // The loop stops at the first matching book. With no match, book is left as the
                // last book examined, or as a new empty Book when books is empty.
                for (int i = 0; i < books.size(); i++) {
                    book = books.get(i);
                    if (bookId == book.getId()) {
                        break;
                    }
                }
                this.selectedBook = book;
                // A final copy is needed for the worker thread, which cannot capture the
                // reassigned local variable.
                final Book selectedBook = book;
                final String userDirPath = filesDirPath + "/" + userId;
                final String downloadedDirName = selectedBook.getFileName().substring(0, selectedBook.getFileName().lastIndexOf("."));
                final String bookDirPath = userDirPath + "/" + downloadedDirName + "/" + selectedBook.getFileName();
                File bookFile = new File(bookDirPath);
                // From here on the steps mirror a tap on a cover: download when the archive is
                // missing, otherwise extract on a worker thread and launch the reader.
                if (!bookFile.exists()) {
                    String imageUrl = book.getItemFormat();
                    downloadFile(imageUrl, bookDirPath);
                } else {
                    openProgressDialog.show();
                    Thread unzipThread = new Thread(new Runnable() {
                        public void run() {
                            String zipfile = bookDirPath;
                            String unzipLocation = filesDirPath + "/BookUnZipDir";
                            if (!extractBook(zipfile, unzipLocation, selectedBook.getPassword()))
                                return;
                            ((iKitabApp) getApplication()).setBookModel(selectedBook);
                            Bundle bundle = new Bundle();
                            bundle.putString("BOOKDIRPATH", userDirPath + "/" + downloadedDirName);
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    Intent bookReaderIntent = new Intent(context, BookReader.class);
                                    startActivityForResult(bookReaderIntent, 0);
                                }
                            };
                            libraryLayout.post(runnable);

                        }
                    });
                    unzipThread.start();
                }
            }
        }
    }

    /**
     * Closes the delete list, the settings list and progressDialog if they are showing, then shows
     * the home screen instead of calling super. This activity is therefore not finished and stays
     * in its task.
     */
    @Override
    public void onBackPressed() {
        System.out.println("onBackPressed");
        if (deleteDialog.isShowing()) {
            System.out.println("deleteDialog is showing");
            deleteDialog.dismiss();
        }
        if (settingsDialog.isShowing()) {
            System.out.println("settingsDialog is showing");
            settingsDialog.dismiss();
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // ACTION_MAIN with CATEGORY_HOME opens the launcher, and FLAG_ACTIVITY_NEW_TASK lets it
        // start in its own task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Builds the library screen in this order: window and layout, user and dialogs, buttons, the
     * book lists from the local stores, the optional online sync, the cover rows, and a first call
     * to arrangeBookTable. The sync runs on a worker thread, so it may change books while the rows
     * below are being built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is called below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Configuration config = this.getResources().getConfiguration();
        int screenSize = 1;
        screenType = Configuration.SCREENLAYOUT_SIZE_SMALL;
        try {
            // Reads the public screenLayout field through reflection. If that fails, screenType
            // keeps SMALL and the three-column layout is used.
            screenSize = config.getClass().getDeclaredField("screenLayout").getInt(config);
            // The mask keeps only the size bits. For example, size bits equal to
            // SCREENLAYOUT_SIZE_XLARGE select the four-column path.
            screenType = screenSize & Configuration.SCREENLAYOUT_SIZE_MASK;
        } catch (Exception e) {
            System.out.println("error screenLayout");
        }

        if (screenType == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenType == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setContentView(R.layout.main);
        } else {
            setContentView(R.layout.main_normal);
        }


        System.out.println("screenType: " + screenType);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The width in pixels decides the minimum size of cover views on normal screens.
        screenWidth = size.x;
        int height = size.y;

        initialized = true;
        loadingDone = false;
        pendingFlag = false;
        extraRowsAdded = false;
        // The current user's value becomes userId. Any exception, such as a missing user, leaves
        // userId null and is only logged.
        KeyValue currentUser = ((iKitabApp) getApplication()).getCurrentUser();
        try {
            userId = currentUser.getValue();
        } catch (Exception e) {
            System.out.println("############%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
        }
        // firstLayout is raised above its siblings, and pagingView starts hidden.
        firstLayout = findViewById(R.id.firstLayout);
        firstLayout.bringToFront();
        pagingView = findViewById(R.id.paging_view);
        pagingView.setVisibility(View.GONE);
        // context and activity must be set before the dialogs below are created from context.
        context = this;
        activity = this;
        syncRequested = false;
        picturesLoaded = false;
        signingOut = false;
        libraryLayout = findViewById(R.id.lib_lin);

        // None of these progress dialogs can be cancelled by the user, so code must dismiss or
        // hide each one.
        openProgressDialog = new ProgressDialog(context);
        openProgressDialog.setCancelable(false);
        signOutProgressDialog = new ProgressDialog(context);
        signOutProgressDialog.setCancelable(false);
        loadingProgressDialog = new ProgressDialog(context);
        loadingProgressDialog.setCancelable(false);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        // English messages and the English title are set only for the English UI. The Arabic UI
        // keeps whatever the layout and the dialog defaults provide.
        if (!((iKitabApp) getApplication()).isArabicUi()) {
            openProgressDialog.setMessage(getString(R.string.open_in_progress_eng));
            signOutProgressDialog.setMessage(getString(R.string.signout_in_progress_eng));
            loadingProgressDialog.setMessage(getString(R.string.loading_in_progress_eng));
            progressDialog.setMessage(getString(R.string.loading_in_progress_eng));
            titleView = (TextView) findViewById(R.id.titleView);
            titleView.setText(ArabicLetters.reshape(getString(R.string.my_lib_eng)));
        }
        // Each list dialog gets its content view before its populate method runs, because that
        // method looks up listView1 inside it.
        settingsDialog = new Dialog(context);
        settingsDialog.setCancelable(false);
        settingsDialog.setContentView(R.layout.library_settings);
        populateSettingsList();
        scrollView = (ScrollView) findViewById(R.id.scrollView1);

        deleteDialog = new Dialog(context);
        deleteDialog.setCancelable(false);
        deleteDialog.setContentView(R.layout.library_settings);
        populateDeleteList();

        // extraDialog gets the same layout without a title bar, and nothing fills its list here.
        extraDialog = new Dialog(context);
        extraDialog.setCancelable(false);
        extraDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        extraDialog.setContentView(R.layout.library_settings);

        infoDialog = new Dialog(context);
        infoDialog.setCancelable(false);
        infoDialog.setContentView(R.layout.library_settings);
        populateInfoList();

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);

        // dbPath has to be set before loadBooksFromDb, which opens MyBooksDao with it.
        dbPath = ((iKitabApp) getApplication()).getLastPosition();
        filesDirPath = getFilesDir().getAbsolutePath();
        // A folder left from a previous run is removed before any book can be opened.
        final String unzipLocation = filesDirPath + "/BookUnZipDir";
        File unzipDir = new File(unzipLocation);
        if (unzipDir.exists()) {
            deleteRecursive(unzipDir);
        }
        settingsButton = new Button(context);
        settingsButton = (Button) findViewById(R.id.button5);
        settingsButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                settingsDialog.show();
            }

        });

        syncButton = new Button(context);
        // The sync button starts hidden, so its handler runs only if something makes the button
        // visible.
        syncButton = (Button) findViewById(R.id.button10);
        syncButton.setVisibility(View.GONE);
        syncButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // When online, the sync runs on a worker thread. loadBooksFromDb, however, runs
                // right away on the main thread and appends the stored books again.
                syncRequested = true;
                syncBooksFromServer();
                loadBooksFromDb();
            }
        });


        addSuggestionButton = new Button(context);
        addSuggestionButton = (Button) findViewById(R.id.addsugestion);
        addSuggestionButton.setVisibility(View.VISIBLE);
        // On screens below LARGE, these two buttons get 20-pixel size hints.
        if (screenType != Configuration.SCREENLAYOUT_SIZE_XLARGE && screenType != Configuration.SCREENLAYOUT_SIZE_LARGE) {
            addSuggestionButton.setHeight(20);
            addSuggestionButton.setWidth(20);
        }
        addSuggestionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent addSuggestionIntent = new Intent(context, addSuggestedBook.class);
                // The suggestion form's RESULT_OK reply is handled in onActivityResult, where the
                // isAddSuggestion extra selects the suggestion branch.
                startActivityForResult(addSuggestionIntent, 0);
            }
        });

        contactUsButton = new Button(context);
        contactUsButton = (Button) findViewById(R.id.contactus);
        contactUsButton.setVisibility(View.VISIBLE);
        if (screenType != Configuration.SCREENLAYOUT_SIZE_XLARGE && screenType != Configuration.SCREENLAYOUT_SIZE_LARGE) {
            contactUsButton.setHeight(20);
            contactUsButton.setWidth(20);
        }
        contactUsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The contact form's reply is handled in the isContactUs branch of
                // onActivityResult.
                Intent contactIntent = new Intent(context, contactUs.class);
                startActivityForResult(contactIntent, 0);
            }
        });


        myLibButton = new Button(context);
        myLibButton = (Button) findViewById(R.id.my_lib);
        myLibButton.setBackgroundResource(R.drawable.library);
        myLibButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When no sign-out is in progress, this activity returns RESULT_OK with a myLib
                // extra to whatever started it, then finishes.
                if (!signingOut) {
                    Intent mResults = new Intent();
                    mResults.putExtra("myLib", "string");
                    setResult(Activity.RESULT_OK, mResults);
                    activity.finish();
                }
            }
        });

        searchButton = new Button(context);
        searchButton = (Button) findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, searchListActivity.class);
                // The search screen receives titles, authors and ids as parallel arrays indexed
                // like books, plus the user id. A reply from it that carries bookid is handled by
                // the last branch of onActivityResult.
                String[] authorArray = new String[books.size()];
                String[] titleArray = new String[books.size()];
                int[] idArray = new int[books.size()];
                byte[][] coverArray = new byte[books.size()][];
                Book currentbook;
                for (int i = 0; i < books.size(); i++) {
                    currentbook = books.get(i);
                    authorArray[i] = currentbook.getAuthor();
                    titleArray[i] = currentbook.getTitle();
                    idArray[i] = currentbook.getId();
                }
                intent.putExtra("authorArray", authorArray);
                intent.putExtra("titleArray", titleArray);
                intent.putExtra("idArray", idArray);
                intent.putExtra("userid", userId);
                startActivityForResult(intent, 0);
            }
        });

        // Both lists are emptied before loading, so loadBooksFromDb starts from nothing.
        books.clear();

        bookIds.clear();
        bookAdapter = new SampleBookCoverAdapter(this, R.layout.main, books);
        imageAdapter = new BookCoverAdapter(this, R.layout.main, pictures);

        System.out.println(" ikitabmylibrary addSyncBooksToMyLibrary");


        books.clear();

        // The adapter is told about the emptied list on the main thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                bookAdapter.notifyDataSetChanged();
            }
        };
        libraryLayout.post(runnable);
        // The stored books are loaded on the main thread, so the rows built below can show them
        // even when offline.
        loadBooksFromDb();
        loadPicturesFromDb();
        // Online, the sync starts on its own thread once the stored books are in the lists, so
        // it does not insert and list them a second time.
        if (((iKitabApp) getApplication()).isNetworkAvailable()) {
            loadingProgressDialog.show();
            syncBooksFromServer();
        }

        System.out.println("bookedBooksArray count: " + books.size());
        // From here the table is filled, with book rows and spacer rows added in pairs.
        bookTable = (TableLayout) findViewById(R.id.table);
        System.out.println("screenLayout: " + screenSize);
        System.out.println("screenType: " + screenType);


        // Large screens build rows of four here. Other screens build rows of three in the else
        // branch.
        if (((screenType == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenType == Configuration.SCREENLAYOUT_SIZE_LARGE))) {
            // There are two rows beyond the filled ones, with a minimum of eight. 30 books give
            // 30/4+2 = 9 rows, and 10 books give 4 rows, which is raised to 8.
            int rowCount = books.size() / 4 + 2;
            if (rowCount < 8) {
                rowCount = 8;
            }
            for (int i = 0; i < rowCount; i++) {

                TableRow booksRow = new TableRow(this);
                // Row ids start at 100, so the row for i = 0 has id 100.
                booksRow.setId(i + 100);
                // Width fills the table, height wraps its content, and the weight is 2. Later
                // LayoutParams copy these values.
                TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 2);
                Bitmap bmImg = null;

                for (int j = 0; j < 4; j++) {
                    System.out.println("array index " + i * 4 + j);
                    // Slot j of row i holds book 4i + j when such a book exists. Otherwise the
                    // slot becomes a hidden placeholder.
                    if (books.size() > (4 * i + j)) {
                        Book currentBook = books.get(4 * i + j);
                        boolean alreadyLoaded = false;
                        // A cover counts as loaded when any entry in pictures has this book's id.
                        for (int k = 0; k < pictures.size(); k++) {
                            if (pictures.get(k).getId().intValue() == currentBook.getId().intValue()) {
                                alreadyLoaded = true;
                                break;
                            }
                        }

                        URL url = null;
                        String urlstring = currentBook.getCoverImage();
                        try {
                            url = new URL(urlstring);
                        } catch (MalformedURLException e) {
                        }
                        // Network state is checked for each book, so a change during the loop
                        // takes effect at the next cover.
                        boolean online = ((iKitabApp) getApplication()).isNetworkAvailable();
                        int bookIndex = -1;

                        // With a connection and no stored cover, the cover is downloaded now.
                        // bookIndex is set to the book id before the download, so a view is
                        // created even if the download fails. A failed connection leaves the nopic
                        // bitmap in place.
                        if (online && !alreadyLoaded) {
                            bmImg = BitmapFactory.decodeResource(this.getResources(), R.drawable.nopic);
                            bookIndex = currentBook.getId();
                            ImageView imageView = new ImageView(iKitabMyLibrary.this);
                            try {
                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                conn.setDoInput(true);
                                conn.connect();
                                InputStream is = conn.getInputStream();
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // A reply that is not an image decodes to null, which makes
                                // compress throw. The general catch handles it, and bmImg stays
                                // null for this view.
                                bmImg = BitmapFactory.decodeStream(is);
                                bmImg.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                imageView.setImageBitmap(bmImg);
                                byte[] buff = baos.toByteArray();
                                CoverImage pic = new CoverImage(currentBook.getId(), userId, buff);
                                PicStore picStore = new PicStore(iKitabMyLibrary.this);
                                picStore.open();
                                picStore.insert(pic);
                                System.out.println("loaded book");
                                // Storing the cover in PicStore and in memory lets later passes
                                // and later launches show it without the network.
                                pictures.add(pic);
                                pictureIds.add(pic.getId());
                                final Runnable pictureRunnable = new Runnable() {
                                    @Override
                                    public void run() {

                                        imageAdapter.notifyDataSetChanged();
                                    }
                                };
                                libraryLayout.post(pictureRunnable);
                                picStore.close();
                            } catch (IOException ex) {
                                System.out.println("IOException");

                            } catch (Exception ex) {
                                System.out.println("Exception: " + ex.toString());
                            }
                        } else if (!online || alreadyLoaded) {
                            // Offline, or with a stored cover, the cover is looked up by id in
                            // pictureIds. bookIndex ends as the book id when it is found and as -1
                            // otherwise, and -1 means no view is added for this book.
                            int k;
                            for (k = 0; k < pictureIds.size(); k++) {
                                bookIndex = pictureIds.get(k);
                                if (bookIndex == currentBook.getId()) {
                                    break;
                                }
                            }
                            if (k >= pictureIds.size()) {
                                bookIndex = -1;
                            }
                            if (k == -1) {
                                System.out.print("picture not found");
                            } else {
                                // When the match position has no entry in pictures, break leaves
                                // the column loop for this row.
                                if (k < pictures.size()) {
                                    byte[] array = pictures.get(k).getBytes();
                                    Bitmap bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(array));
                                    bmImg = bmp;
                                } else {
                                    break;
                                }
                            }
                        }

                        // The tag is the position in books that the tap handler reads. The id is
                        // the book id that the delete menu reads.
                        if (bookIndex != -1) {
                            ImageView imageView = new ImageView(iKitabMyLibrary.this);
                            imageView.setTag(4 * i + j);
                            imageView.setId(bookIndex);
                            // A long press records the view and opens the delete menu.
                            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                                public boolean onLongClick(View v) {
                                    selectedBookImage = (ImageView) v;
                                    deleteDialog.show();
                                    return true;
                                }
                            });

                            imageView.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    // The handler reads books at tap time, so it uses the list as
                                    // it is then, not as it was when the view was built.
                                    int position = Integer.parseInt((v.getTag()).toString());
                                    final Book book = books.get(position);
                                    selectedBook = book;
                                    final String userDirPath = filesDirPath + "/" + userId;
                                    final String downloadedDirName = book.getFileName().substring(0, book.getFileName().lastIndexOf("."));
                                    final String bookDirPath = userDirPath + "/" + downloadedDirName + "/" + book.getFileName();
                                    File bookFile = new File(bookDirPath);
                                    // Large screens start the download without checking the
                                    // network first. DownloadTask handles a failed connection by
                                    // deleting any partial file.
                                    if (!bookFile.exists()) {
                                        String imageUrl = book.getItemFormat();
                                        downloadFile(imageUrl, bookDirPath);
                                    } else {
                                        // This is the same open sequence as in arrangeBookTable:
                                        // show the dialog, extract on a worker thread, hand the
                                        // Book to the application, then post the reader launch.
                                        openProgressDialog.show();
                                        Thread unzipThread = new Thread(new Runnable() {
                                            public void run() {
                                                String zipfile = bookDirPath;
                                                String unzipLocation = filesDirPath + "/BookUnZipDir";
                                                if (!extractBook(zipfile, unzipLocation, book.getPassword()))
                                                    return;
                                                ((iKitabApp) getApplication()).setBookModel(book);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("BOOKDIRPATH", userDirPath + "/" + downloadedDirName);
                                                Runnable runnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Intent bookReaderIntent = new Intent(context, BookReader.class);
                                                        startActivityForResult(bookReaderIntent, 0);
                                                    }
                                                };
                                                libraryLayout.post(runnable);
                                            }
                                        });
                                        unzipThread.start();
                                    }
                                }

                            });

                            imageView.setImageBitmap(bmImg);
                            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
                            // Covers sit centred at the bottom of their cell.
                            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                            imageView.setLayoutParams(layoutParams);
                            booksRow.addView(imageView);
                        }
                    } else {
                        // This block runs at most once per onCreate, guarded by extraRowsAdded. It
                        // adds four hidden rows of four placeholder views, each followed by a
                        // spacer row. It also advances the outer j, so fewer columns of the
                        // current row are visited afterwards.
                        if (!extraRowsAdded) {
                            // A fresh row is started for the placeholders.
                            booksRow = new TableRow(this);

                            // Builds four rows of four hidden placeholders. Each row is added with
                            // a 25-pixel bottom margin and is followed by a spacer row.
                            for (int k = 0; k < 4; k++) {
                                for (int m = 0; m < 4; m++) {
                                    ImageView imageView = new ImageView(iKitabMyLibrary.this);
                                    // arrangeBookTable rewrites the tag and id of any view it
                                    // reaches, so these values stay only on views past the last
                                    // book.
                                    imageView.setTag(j * 3 + m);
                                    imageView.setId(999999);
                                    imageView.setImageBitmap(bmImg);
                                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
                                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                                    imageView.setLayoutParams(layoutParams);
                                    imageView.setVisibility(View.GONE);
                                    booksRow.addView(imageView);
                                }
                                // A new LayoutParams object is made for each row added, because
                                // each view holds its own params object.
                                tableRowParams = new TableLayout.LayoutParams(tableRowParams.width, tableRowParams.height, tableRowParams.weight);
                                tableRowParams.setMargins(0, 0, 0, 25);
                                booksRow.setBackgroundResource(R.drawable.test1);
                                booksRow.setLayoutParams(tableRowParams);
                                bookTable.addView(booksRow, tableRowParams);
                                TableRow booksRow2 = new TableRow(this);
                                booksRow2.setBackgroundResource(R.drawable.test4);
                                tableRowParams = new TableLayout.LayoutParams(tableRowParams.width, tableRowParams.height, tableRowParams.weight);
                                tableRowParams.setMargins(0, 0, 0, 0);
                                booksRow2.setLayoutParams(tableRowParams);
                                bookTable.addView(booksRow2, tableRowParams);
                                booksRow = new TableRow(this);
                                j++;
                            }
                        }
                        // This is set on every visit here, but the block above runs only while it
                        // is still false.
                        extraRowsAdded = true;
                        // Each further empty slot gets one hidden placeholder with id 9999999,
                        // sized like a cover.
                        ImageView imageView = new ImageView(iKitabMyLibrary.this);
                        imageView.setTag(j * 3 + i);
                        imageView.setId(9999999);
                        // This uses the same width rule as arrangeBookTable: under 1000 pixels
                        // gives 150 by 200, otherwise 270 by 350.
                        if (screenWidth < 1000) {
                            imageView.setMinimumHeight(200);
                            imageView.setMinimumWidth(150);
                        } else {
                            imageView.setMinimumHeight(350);
                            imageView.setMinimumWidth(270);
                        }

                        imageView.setImageBitmap(bmImg);
                        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        imageView.setLayoutParams(layoutParams);
                        imageView.setVisibility(View.GONE);
                        booksRow.addView(imageView);

                    }
                    // Each pass through the column loop sets the row background to test1.
                    booksRow.setBackgroundResource(R.drawable.test1);
                }

                // The check matches one row, the third from the end; with 8 rows that is i = 5.
                if (i == rowCount - 3) {
                    // arrow marker; it is prepared but never attached to a row
                    ImageView arrowView = new ImageView(iKitabMyLibrary.this);
                    arrowView.setTag((i + 1) * 4);
                    arrowView.setBackgroundResource(R.drawable.arrow_down);
                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
                    layoutParams.gravity = Gravity.CENTER;
                    arrowView.setLayoutParams(layoutParams);
                    arrowView.setOnLongClickListener(new View.OnLongClickListener() {
                        public boolean onLongClick(View v) {
                            selectedBookImage = (ImageView) v;
                            deleteDialog.show();
                            return true;
                        }
                    });
                }

                // The book row gets a 25-pixel bottom margin and is followed by a spacer row with
                // background test4 and no margin. arrangeBookTable depends on this pairing.
                tableRowParams = new TableLayout.LayoutParams(tableRowParams.width, tableRowParams.height, tableRowParams.weight);
                tableRowParams.setMargins(0, 0, 0, 25);
                booksRow.setLayoutParams(tableRowParams);
                bookTable.addView(booksRow, tableRowParams);
                TableRow booksRow2 = new TableRow(this);
                booksRow2.setBackgroundResource(R.drawable.test4);
                tableRowParams = new TableLayout.LayoutParams(tableRowParams.width, tableRowParams.height, tableRowParams.weight);
                tableRowParams.setMargins(0, 0, 0, 0);
                booksRow2.setLayoutParams(tableRowParams);
                bookTable.addView(booksRow2, tableRowParams);

            }
            // Stretching spreads the four columns over the table width.
            bookTable.setStretchAllColumns(true);
        } else {
            // Network state is read once for all rows on normal screens.
            boolean online = ((iKitabApp) getApplication()).isNetworkAvailable();
            bookTable = (TableLayout) findViewById(R.id.table);
            // Rows hold three books each. 25 books give 25/3+2 = 10 rows, and fewer than 18 books
            // give the minimum of 8.
            int rowCount = books.size() / 3 + 2;
            if (rowCount < 8) {
                rowCount = 8;
            }
            for (int i = 0; i < rowCount; i++) {

                TableRow booksRow = new TableRow(this);
                booksRow.setId(i + 100);
                TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 2);
                Bitmap bmImg = null;

                for (int j = 0; j < 3; j++) {

                    System.out.println("array index " + i * 3 + j);
                    // Slot j of row i holds book 3i + j when that book exists.
                    if (books.size() > (3 * i + j)) {
                        Book currentBook = books.get(3 * i + j);
                        boolean alreadyLoaded = false;
                        for (int k = 0; k < pictures.size(); k++) {
                            if (pictures.get(k).getId().intValue() == currentBook.getId().intValue()) {
                                alreadyLoaded = true;
                                break;
                            }
                        }
                        URL url = null;
                        String urlstring = currentBook.getCoverImage();
                        try {
                            url = new URL(urlstring);
                        } catch (MalformedURLException e) {
                        }

                        int bookIndex = -1;
                        // A missing cover is downloaded when online. bookIndex is the book id
                        // whatever the download's outcome, so the view is still created.
                        if (online && !alreadyLoaded) {
                            bookIndex = currentBook.getId();
                            try {
                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                conn.setDoInput(true);
                                conn.connect();
                                InputStream is = conn.getInputStream();
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bmImg = BitmapFactory.decodeStream(is);
                                bmImg.compress(Bitmap.CompressFormat.PNG, 100, baos);

                                byte[] buff = baos.toByteArray();
                                CoverImage pic = new CoverImage(currentBook.getId(), userId, buff);
                                PicStore picStore = new PicStore(iKitabMyLibrary.this);
                                picStore.open();
                                picStore.insert(pic);
                                System.out.println("insertbook for pics");
                                pictures.add(pic);
                                pictureIds.add(pic.getId());
                                System.out.println("picture loaded");
                                final Runnable pictureRunnable = new Runnable() {
                                    @Override
                                    public void run() {

                                        imageAdapter.notifyDataSetChanged();
                                    }
                                };
                                libraryLayout.post(pictureRunnable);
                                picStore.close();
                            } catch (IOException ex) {
                                System.out.println("IOException");

                            } catch (Exception ex) {
                                System.out.println("IOException");
                            }
                        } else if (!online || alreadyLoaded) {
                            int k;
                            // This is the same lookup as on large screens, except that a position
                            // beyond pictures only leaves bmImg unchanged instead of ending the
                            // row.
                            for (k = 0; k < pictureIds.size(); k++) {
                                bookIndex = pictureIds.get(k);
                                if (bookIndex == currentBook.getId()) {
                                    break;
                                }
                            }
                            if (k >= pictureIds.size()) {
                                bookIndex = -1;
                            }
                            if (k == -1) {
                                System.out.print("picture not found");
                            } else if (k < pictures.size()) {
                                byte[] array = pictures.get(k).getBytes();
                                Bitmap bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(array));
                                bmImg = bmp;
                            }
                        }
                        // Cover views here get their minimum sizes when they are created, using
                        // the same 1000-pixel width rule.
                        if (bookIndex != -1) {
                            ImageView imageView = new ImageView(iKitabMyLibrary.this);
                            imageView.setTag(3 * i + j);
                            imageView.setId(bookIndex);
                            if (screenWidth < 1000) {
                                imageView.setMinimumHeight(200);
                                imageView.setMinimumWidth(150);
                            } else {
                                imageView.setMinimumHeight(350);
                                imageView.setMinimumWidth(270);
                            }

                            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                                public boolean onLongClick(View v) {
                                    selectedBookImage = (ImageView) v;
                                    deleteDialog.show();
                                    return true;
                                }
                            });

                            imageView.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    int position = Integer.parseInt((v.getTag()).toString());
                                    final Book book = books.get(position);
                                    selectedBook = book;
                                    final String userDirPath = filesDirPath + "/" + userId;
                                    final String downloadedDirName = book.getFileName().substring(0, book.getFileName().lastIndexOf("."));
                                    final String bookDirPath = userDirPath + "/" + downloadedDirName + "/" + book.getFileName();
                                    File bookFile = new File(bookDirPath);
                                    // Unlike the large-screen handler, this one checks the network
                                    // before downloading and shows the connection dialog when
                                    // offline.
                                    if (!bookFile.exists()) {
                                        if (((iKitabApp) getApplication()).isNetworkAvailable()) {
                                            String imageUrl = book.getItemFormat();
                                            downloadFile(imageUrl, bookDirPath);
                                        } else {
                                            if (((iKitabApp) getApplication()).isArabicUi()) {
                                                showDialog(DIALOG_CONNECTION_FAILED_SYNC);
                                            } else {
                                                showDialog(DIALOG_CONNECTION_FAILED_SYNC_EN);
                                            }

                                        }
                                    } else {

                                        // An archive already on disk is opened without the
                                        // network.
                                        openProgressDialog.show();
                                        Thread unzipThread = new Thread(new Runnable() {
                                            public void run() {
                                                String zipfile = bookDirPath;
                                                String unzipLocation = filesDirPath + "/BookUnZipDir";
                                                if (!extractBook(zipfile, unzipLocation, book.getPassword()))
                                                    return;
                                                ((iKitabApp) getApplication()).setBookModel(book);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("BOOKDIRPATH", userDirPath + "/" + downloadedDirName);
                                                Runnable runnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Intent bookReaderIntent = new Intent(context, BookReader.class);
                                                        startActivityForResult(bookReaderIntent, 0);
                                                    }
                                                };
                                                libraryLayout.post(runnable);
                                            }
                                        });
                                        unzipThread.start();
                                    }
                                }

                            });

                            imageView.setImageBitmap(bmImg);
                            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
                            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                            imageView.setLayoutParams(layoutParams);
                            booksRow.addView(imageView);
                        }
                    } else {
                        // Normal screens build the placeholder block as four rows of three hidden
                        // views.
                        System.out.println("created more books ###########");
                        if (!extraRowsAdded) {
                            booksRow = new TableRow(this);
                            for (int k = 0; k < 4; k++) {
                                for (int m = 0; m < 3; m++) {
                                    ImageView imageView = new ImageView(iKitabMyLibrary.this);
                                    imageView.setTag(j * 3 + m);
                                    imageView.setId(999999);
                                    imageView.setImageBitmap(bmImg);
                                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
                                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                                    imageView.setLayoutParams(layoutParams);
                                    imageView.setVisibility(View.GONE);
                                    booksRow.addView(imageView);
                                }
                                tableRowParams = new TableLayout.LayoutParams(tableRowParams.width, tableRowParams.height, tableRowParams.weight);
                                tableRowParams.setMargins(0, 0, 0, 25);
                                booksRow.setBackgroundResource(R.drawable.test1);
                                booksRow.setLayoutParams(tableRowParams);
                                bookTable.addView(booksRow, tableRowParams);
                                TableRow booksRow2 = new TableRow(this);
                                booksRow2.setBackgroundResource(R.drawable.test4);
                                tableRowParams = new TableLayout.LayoutParams(tableRowParams.width, tableRowParams.height, tableRowParams.weight);
                                tableRowParams.setMargins(0, 0, 0, 0);
                                booksRow2.setLayoutParams(tableRowParams);
                                bookTable.addView(booksRow2, tableRowParams);
                                booksRow = new TableRow(this);
                                j++;
                            }
                        }
                        extraRowsAdded = true;
                        // Each further empty slot gets one hidden placeholder with id 9999999.
                        ImageView imageView = new ImageView(iKitabMyLibrary.this);
                        imageView.setTag(j * 3 + i);
                        imageView.setId(9999999);
                        if (screenWidth < 1000) {
                            imageView.setMinimumHeight(200);
                            imageView.setMinimumWidth(150);
                        } else {
                            imageView.setMinimumHeight(350);
                            imageView.setMinimumWidth(270);
                        }
                        imageView.setImageBitmap(bmImg);
                        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        imageView.setLayoutParams(layoutParams);
                        imageView.setVisibility(View.GONE);
                        booksRow.addView(imageView);
                    }
                    booksRow.setBackgroundResource(R.drawable.test1);
                }
                // A book row and then a spacer row are added, as on large screens.
                tableRowParams = new TableLayout.LayoutParams(tableRowParams.width, tableRowParams.height, tableRowParams.weight);
                tableRowParams.setMargins(0, 0, 0, 25);
                booksRow.setLayoutParams(tableRowParams);
                bookTable.addView(booksRow, tableRowParams);
                TableRow booksRow2 = new TableRow(this);
                booksRow2.setBackgroundResource(R.drawable.test4);
                tableRowParams = new TableLayout.LayoutParams(tableRowParams.width, tableRowParams.height, tableRowParams.weight);
                tableRowParams.setMargins(0, 0, 0, 0);
                booksRow2.setLayoutParams(tableRowParams);
                bookTable.addView(booksRow2, tableRowParams);
            }
            bookTable.setStretchAllColumns(true);
        }
        int rowCount = books.size() / 3 + 2;
        currentRow = 0;
        // Binds the rows just built. It also dismisses loadingProgressDialog at once, so that
        // dialog closes here even while a sync thread may still be running.
        arrangeBookTable();


        System.out.println("end of create array of books " + books.size());
    }


    /**
     * Set in onCreate from R.id.scrollView1.
     */
    private ScrollView scrollView;
    /**
     * Width in pixels from onCreate, compared with 1000 to size cover views.
     */
    private int screenWidth;
    private View firstLayout;
    private View pagingView;
    private TextView titleView;

    /**
     * Builds the dialog for an id on its first request; showDialog reuses it after that. Each
     * Arabic id has an _EN twin. Arabic texts pass through ArabicLetters.reshape, while the _EN variants use the
     * _eng strings directly.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // A new builder is made on each call. Each case configures it and returns the created
        // dialog, except the download ids, which return a ProgressDialog instead.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Dialog dialog;
        TextView textView;
        String name;
        switch (id) {
            // Used when a sync, a delete or a form call cannot reach the server. Its OK button
            // only closes the dialog.
            case DIALOG_CONNECTION_FAILED_SYNC:
                System.out.println("DIALOG_CONNECTION_FAILED_SYNC");
                textView = new TextView(this);
                textView.setText(ArabicLetters.reshape(getString(R.string.conn_sync_fail)));
                textView.setGravity(Gravity.RIGHT);
                builder.setTitle(ArabicLetters.reshape(getString(R.string.conn_fail)));
                builder.setView(textView);
                builder.setNegativeButton(ArabicLetters.reshape
                                (getString(R.string.OK_string)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                            }
                        });

                dialog = builder.create();
                return dialog;

            // Shown for SoapFault and XML errors from the sync, delete and form calls.
            case DIALOG_SYNC_WS_ERROR:
                System.out.println("DIALOG_SYNC_WS_ERROR");
                textView = new TextView(this);
                textView.setText(ArabicLetters.
                        reshape(getString(R.string.sync_error_trylater)));
                textView.setGravity(Gravity.RIGHT);
                builder.setTitle(ArabicLetters.reshape(getString(R.string.sync_error)));
                builder.setView(textView);
                builder.setNegativeButton(ArabicLetters.reshape
                                (getString(R.string.OK_string)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {

                            }
                        });
                dialog = builder.create();
                return dialog;

            // The change-password form. Submit checks, in order, for an empty field, for a new
            // password that differs from its confirmation, for a new password equal to the old
            // one, and for a new password shorter than 6 characters. Only input that passes all
            // four checks reaches the server. A five-character new password that matches its
            // confirmation and differs from the old one stops at the length check.
            case DIALOG_CHANGEPW:
                View mainView = activity.getLayoutInflater().inflate(R.layout.change_password, null);
                final EditText oldPW_ET = (EditText) mainView.findViewById(R.id.oldpw_ET);
                oldPW_ET.setHint(ArabicLetters.reshape(getString(R.string.old_pw)));
                final EditText newPW_ET = (EditText) mainView.findViewById(R.id.newpw_ET);
                newPW_ET.setHint(ArabicLetters.reshape(getString(R.string.new_pw)));
                final EditText conf_newPW_ET = (EditText) mainView.findViewById(R.id.newpw_ET2);
                conf_newPW_ET.setHint(ArabicLetters.reshape(getString(R.string.new_pw2)));
                builder.setTitle(ArabicLetters.reshape(getString(R.string.change_pw)));
                builder.setView(mainView);
                builder.setNegativeButton(ArabicLetters.reshape
                                (getString(R.string.Cancel_string)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {

                            }
                        });

                builder.setNeutralButton(ArabicLetters.reshape
                                (getString(R.string.submit)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                // The account key, not userId, identifies the user to the password
                                // service.
                                String username = ((iKitabApp) getApplication()).getCurrentUser().getKey();
                                String oldpassword = oldPW_ET.getText().toString();
                                String newpassword = newPW_ET.getText().toString();
                                String conf_newpassword = conf_newPW_ET.getText().toString();

                                // equalsIgnoreCase("") is true only for empty text, so a field
                                // holding only spaces counts as filled.
                                if (oldpassword.equalsIgnoreCase("") || newpassword.equalsIgnoreCase("") || conf_newpassword.equalsIgnoreCase("")) {
                                    if (((iKitabApp) getApplication()).isArabicUi()) {
                                        showDialog(DIALOG_MISSING_FIELDS);
                                    } else {
                                        showDialog(DIALOG_MISSING_FIELDS_EN);
                                    }
                                } else if (!newpassword.equals(conf_newpassword)) {
                                    // Each validation failure opens its own dialog, and that
                                    // dialog's OK button reopens the form.
                                    if (((iKitabApp) getApplication()).isArabicUi()) {
                                        showDialog(DIALOG_PW_MISMATCH);
                                    } else {
                                        showDialog(DIALOG_PW_MISMATCH_EN);
                                    }

                                } else if (newpassword.equals(oldpassword)) {
                                    if (((iKitabApp) getApplication()).isArabicUi()) {
                                        showDialog(DIALOG_PW_NOT_CHANGED);
                                    } else {
                                        showDialog(DIALOG_PW_NOT_CHANGED_EN);
                                    }
                                } else if (newpassword.length() < 6) {
                                    if (((iKitabApp) getApplication()).isArabicUi()) {
                                        showDialog(DIALOG_PW_TOO_SHORT);
                                    } else {
                                        showDialog(DIALOG_PW_TOO_SHORT_EN);
                                    }
                                } else {
                                    // The service call runs on its own thread. Its reply is
                                    // compared with the change_pw_success and invalid_pw strings,
                                    // ignoring case, and any other reply counts as a failed
                                    // change.
                                    final com.zalmevio.webservice.PasswordChanger passwordChangeWebServiceInterface = new com.zalmevio.webservice.PasswordChanger(username, oldpassword, newpassword);
                                    Thread thread = new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                passwordChangeWebServiceInterface.changePassword();
                                                String response = passwordChangeWebServiceInterface.getResponse();
                                                if (response.equalsIgnoreCase(getString(R.string.change_pw_success))) {
                                                    Runnable runnable = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (((iKitabApp) getApplication()).isArabicUi()) {
                                                                showDialog(DIALOG_PW_CHANGED);
                                                            } else {
                                                                showDialog(DIALOG_PW_CHANGED_EN);
                                                            }
                                                        }
                                                    };
                                                    libraryLayout.post(runnable);
                                                } else if (response.equalsIgnoreCase(getString(R.string.invalid_pw))) {
                                                    Runnable runnable = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (((iKitabApp) getApplication()).isArabicUi()) {
                                                                showDialog(DIALOG_PW_VERIFY_OLDPW);
                                                            } else {
                                                                showDialog(DIALOG_PW_VERIFY_OLDPW_EN);
                                                            }
                                                        }
                                                    };
                                                    libraryLayout.post(runnable);
                                                } else {
                                                    Runnable runnable = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (((iKitabApp) getApplication()).isArabicUi()) {
                                                                showDialog(DIALOG_PW_CHANGE_FAIL);
                                                            } else {
                                                                showDialog(DIALOG_PW_CHANGE_FAIL_EN);
                                                            }
                                                        }
                                                    };
                                                    libraryLayout.post(runnable);
                                                }

                                            } catch (java.net.UnknownHostException e) {
                                                // Host and I/O errors show the connection dialog for
                                                // passwords. SoapFault and XML errors show the
                                                // password-service error dialog.
                                                Runnable runnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (((iKitabApp) getApplication()).isArabicUi()) {
                                                            showDialog(DIALOG_CONNECTION_FAILED_PASSWORD);
                                                        } else {
                                                            showDialog(DIALOG_CONNECTION_FAILED_PASSWORD_EN);
                                                        }
                                                    }
                                                };
                                                libraryLayout.post(runnable);

                                            } catch (org.ksoap2.SoapFault e) {
                                                Runnable runnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (((iKitabApp) getApplication()).isArabicUi()) {
                                                            showDialog(DIALOG_PW_CHANGER_ERROR);
                                                        } else {
                                                            showDialog(DIALOG_PW_CHANGER_ERROR_EN);
                                                        }
                                                    }
                                                };
                                                libraryLayout.post(runnable);

                                            } catch (org.xmlpull.v1.XmlPullParserException e) {
                                                Runnable runnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (((iKitabApp) getApplication()).isArabicUi()) {
                                                            showDialog(DIALOG_PW_CHANGER_ERROR);
                                                        } else {
                                                            showDialog(DIALOG_PW_CHANGER_ERROR_EN);
                                                        }
                                                    }
                                                };
                                                libraryLayout.post(runnable);

                                            } catch (IOException e) {
                                                Runnable runnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (((iKitabApp) getApplication()).isArabicUi()) {
                                                            showDialog(DIALOG_CONNECTION_FAILED_PASSWORD);
                                                        } else {
                                                            showDialog(DIALOG_CONNECTION_FAILED_PASSWORD_EN);
                                                        }
                                                    }
                                                };
                                                libraryLayout.post(runnable);
                                            }
                                        }
                                    });
                                    thread.start();
                                }
                            }
                        });
                dialog = builder.create();
                return dialog;

            // Confirms sign-out and shows the account key under the signed-in text. The positive
            // button sends SignOut with userId and the device id from getLastLocation(). The
            // sign-out progress dialog stays up until a result is posted back.
            case DIALOG_SIGNOUT:
                textView = new TextView(this);
                name = ((iKitabApp) getApplication()).getCurrentUser().getKey();
                textView.setText(ArabicLetters.reshape(getString(R.string.signed_in_as)) + "\n" + name);
                textView.setGravity(Gravity.RIGHT);
                builder.setTitle(ArabicLetters.reshape(getString(R.string.signout)));
                builder.setView(textView);
                builder.setNegativeButton(ArabicLetters.reshape
                                (getString(R.string.Cancel_string)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {

                            }
                        });
                builder.setPositiveButton(ArabicLetters.reshape
                                (getString(R.string.signout)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                String deviceId = ((iKitabApp) getApplication()).getLastLocation();
                                final com.zalmevio.webservice.SignOut signOutWebService = new com.zalmevio.webservice.SignOut(userId, deviceId);
                                signOutProgressDialog.show();
                                Thread thread = new Thread(new Runnable() {
                                    public void run() {
                                        try {

                                            final int responseInt;
                                            signOutWebService.signOut();
                                            String responseMessage = signOutWebService.getResponse();
                                            System.out.println("responseMessage sign out: " + responseMessage);
                                            // For example, "0" parses to 0, while "ok" fails the
                                            // pattern and becomes -1. A number too large for an
                                            // int still matches the pattern and makes parseInt
                                            // throw NumberFormatException.
                                            responseInt = responseMessage.matches("-?\\d+") ? Integer.parseInt(responseMessage) : -1;
                                            // Both 1 and 0 end the session locally and return to
                                            // the login screen. Any other reply shows the
                                            // sign-out failure dialog, 6 or 23.
                                            if (responseInt == 1) {
                                                Runnable runnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // After a reply of 1 or 0, the progress dialog is
                                                        // hidden, this activity finishes, the stored user is
                                                        // cleared and the login screen starts.
                                                        signOutProgressDialog.hide();
                                                        activity.finish();
                                                        ((iKitabApp) getApplication()).clearUser();

                                                        Intent loginIntent = new Intent(activity, iKitab.class);
                                                        startActivityForResult(loginIntent, 0);
                                                    }
                                                };
                                                libraryLayout.post(runnable);
                                            } else if (responseInt == 0) {
                                                Runnable runnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        signOutProgressDialog.hide();
                                                        activity.finish();
                                                        ((iKitabApp) getApplication()).
                                                                clearUser();
                                                        Intent ikitabIntent =
                                                                new Intent(activity, iKitab.class);
                                                        startActivityForResult(ikitabIntent, 0);
                                                    }
                                                };
                                                libraryLayout.post(runnable);
                                            } else {
                                                Runnable runnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        signOutProgressDialog.hide();
                                                        if (((iKitabApp) getApplication()).isArabicUi()) {
                                                            showDialog(DIALOG_SIGNOUT_FAILED);
                                                        } else {
                                                            showDialog(DIALOG_SIGNOUT_FAILED_EN);
                                                        }
                                                    }
                                                };
                                                libraryLayout.post(runnable);

                                            }


                                        } catch (java.net.UnknownHostException e) {
                                            // Host and I/O errors show the sign-out connection
                                            // dialog. SoapFault and XML errors show the sign-out
                                            // failure dialog.
                                            Runnable runnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    signOutProgressDialog.hide();
                                                    if (((iKitabApp) getApplication()).isArabicUi()) {
                                                        showDialog(DIALOG_CONNECTION_FAILED_SIGNOUT);
                                                    } else {
                                                        showDialog(DIALOG_CONNECTION_FAILED_SIGNOUT_EN);
                                                    }
                                                }
                                            };
                                            libraryLayout.post(runnable);

                                        } catch (org.ksoap2.SoapFault e) {
                                            Runnable runnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    signOutProgressDialog.hide();
                                                    if (((iKitabApp) getApplication()).isArabicUi()) {
                                                        showDialog(DIALOG_SIGNOUT_FAILED);
                                                    } else {
                                                        showDialog(DIALOG_SIGNOUT_FAILED_EN);
                                                    }
                                                }
                                            };
                                            libraryLayout.post(runnable);

                                        } catch (org.xmlpull.v1.XmlPullParserException e) {
                                            Runnable runnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    signOutProgressDialog.hide();
                                                    if (((iKitabApp) getApplication()).isArabicUi()) {
                                                        showDialog(DIALOG_SIGNOUT_FAILED);
                                                    } else {
                                                        showDialog(DIALOG_SIGNOUT_FAILED_EN);
                                                    }
                                                }
                                            };
                                            libraryLayout.post(runnable);

                                        } catch (IOException e) {
                                            Runnable runnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    signOutProgressDialog.hide();
                                                    if (((iKitabApp) getApplication()).isArabicUi()) {
                                                        showDialog(DIALOG_CONNECTION_FAILED_SIGNOUT);
                                                    } else {
                                                        showDialog(DIALOG_CONNECTION_FAILED_SIGNOUT_EN);
                                                    }
                                                }
                                            };
                                            libraryLayout.post(runnable);
                                        }
                                    }
                                });
                                thread.start();
                            }
                        });
                dialog = builder.create();
                return dialog;

            // Shown when sign-out cannot reach the server.
            case DIALOG_CONNECTION_FAILED_SIGNOUT:
                System.out.println("DIALOG_CONNECTION_FAILED_SIGNOUT");
                textView = new TextView(this);
                textView.setText(ArabicLetters.reshape(getString(R.string.check_conn)));
                textView.setGravity(Gravity.RIGHT);
                builder.setTitle(ArabicLetters.reshape(getString(R.string.conn_fail)));
                builder.setView(textView);
                builder.setNegativeButton(ArabicLetters.reshape
                                (getString(R.string.OK_string)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {

                            }
                        });
                dialog = builder.create();
                return dialog;

            // OK reopens the change-password form for the current UI language.
            case DIALOG_MISSING_FIELDS:
                System.out.println("DIALOG_MISSING_FIELDS");
                textView = new TextView(this);
                textView.setText(ArabicLetters.reshape(getString(R.string.enter_all_fields)));
                textView.setGravity(Gravity.RIGHT);
                builder.setTitle(ArabicLetters.reshape(getString(R.string.missing_fields)));
                builder.setView(textView);
                builder.setNegativeButton(ArabicLetters.reshape
                                (getString(R.string.OK_string)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                if (((iKitabApp) getApplication()).isArabicUi()) {
                                    showDialog(DIALOG_CHANGEPW);
                                } else {
                                    showDialog(DIALOG_CHANGEPW_EN);
                                }

                            }
                        });
                dialog = builder.create();
                return dialog;

            // Has only a title and an OK button, and OK reopens the form.
            case DIALOG_PW_MISMATCH:
                System.out.println("DIALOG_PW_MISMATCH");
                builder.setTitle(ArabicLetters.reshape(getString(R.string.password_mismatch)));
                builder.setNegativeButton(ArabicLetters.reshape
                                (getString(R.string.OK_string)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                if (((iKitabApp) getApplication()).isArabicUi()) {
                                    showDialog(DIALOG_CHANGEPW);
                                } else {
                                    showDialog(DIALOG_CHANGEPW_EN);
                                }
                            }
                        });
                dialog = builder.create();
                return dialog;

            case DIALOG_PW_TOO_SHORT:
                System.out.println("DIALOG_PW_TOO_SHORT");
                builder.setTitle(ArabicLetters.
                        reshape(getString(R.string.password_too_short)));
                builder.setNegativeButton(ArabicLetters.reshape
                                (getString(R.string.OK_string)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                if (((iKitabApp) getApplication()).isArabicUi()) {
                                    showDialog(DIALOG_CHANGEPW);
                                } else {
                                    showDialog(DIALOG_CHANGEPW_EN);
                                }
                            }
                        });
                dialog = builder.create();
                return dialog;

            case DIALOG_PW_NOT_CHANGED:
                System.out.println("DIALOG_PW_SAME");
                builder.setTitle(ArabicLetters.
                        reshape(getString(R.string.password_choose_new)));
                builder.setNegativeButton(ArabicLetters.reshape
                                (getString(R.string.OK_string)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                if (((iKitabApp) getApplication()).isArabicUi()) {
                                    showDialog(DIALOG_CHANGEPW);
                                } else {
                                    showDialog(DIALOG_CHANGEPW_EN);
                                }
                            }
                        });
                dialog = builder.create();
                return dialog;

            // Shown when the service reply matches change_pw_success.
            case DIALOG_PW_CHANGED:
                System.out.println("DIALOG_PW_SAME");
                builder.setTitle(ArabicLetters.
                        reshape(getString(R.string.password_change_success)));
                builder.setNegativeButton(ArabicLetters.reshape
                                (getString(R.string.OK_string)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {

                            }
                        });
                dialog = builder.create();
                return dialog;

            // Shown when the reply matches neither known string.
            case DIALOG_PW_CHANGE_FAIL:
                System.out.println("DIALOG_PW_SAME");
                textView = new TextView(this);
                textView.setText(ArabicLetters.reshape(getString(R.string.passwor_change_trylater)));
                textView.setGravity(Gravity.RIGHT);
                builder.setTitle(ArabicLetters.reshape(getString(R.string.password_change_fail)));
                builder.setView(textView);
                builder.setNegativeButton(ArabicLetters.reshape
                                (getString(R.string.OK_string)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {

                            }
                        });
                dialog = builder.create();
                return dialog;

            // Shown when the reply matches invalid_pw. OK reopens the form.
            case DIALOG_PW_VERIFY_OLDPW:
                System.out.println("DIALOG_PW_SAME");
                textView = new TextView(this);
                textView.setText(ArabicLetters.reshape(getString(R.string.verify_old_pw)));
                textView.setGravity(Gravity.RIGHT);
                builder.setTitle(ArabicLetters.reshape(getString(R.string.password_change_fail)));
                builder.setView(textView);
                builder.setNegativeButton(ArabicLetters.reshape
                                (getString(R.string.OK_string)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                if (((iKitabApp) getApplication()).isArabicUi()) {
                                    showDialog(DIALOG_CHANGEPW);
                                } else {
                                    showDialog(DIALOG_CHANGEPW_EN);
                                }
                            }
                        });
                dialog = builder.create();
                return dialog;

            case DIALOG_CONNECTION_FAILED_PASSWORD:
                System.out.println("DIALOG_CONNECTION_FAILED_PASSWORD");
                textView = new TextView(this);
                textView.setText(ArabicLetters.reshape(getString(R.string.check_conn)));
                textView.setGravity(Gravity.RIGHT);
                builder.setTitle(ArabicLetters.reshape(getString(R.string.conn_fail)));
                builder.setView(textView);
                builder.setNegativeButton(ArabicLetters.reshape
                                (getString(R.string.OK_string)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {

                            }
                        });
                dialog = builder.create();
                return dialog;

            // Shown for SoapFault and XML errors from the password service.
            case DIALOG_PW_CHANGER_ERROR:
                System.out.println("DIALOG_SYNC_WS_ERROR");
                textView = new TextView(this);
                textView.setText(ArabicLetters.reshape(getString(R.string.passwor_change_trylater)));
                textView.setGravity(Gravity.RIGHT);
                builder.setTitle(ArabicLetters.reshape(getString(R.string.password_change_fail)));
                builder.setView(textView);
                builder.setNegativeButton(ArabicLetters.reshape
                                (getString(R.string.OK_string)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {

                            }
                        });
                dialog = builder.create();
                return dialog;

            // Uses the expired message under the sync error title.
            case DIALOG_SYNC_WS_EXPIRED:
                System.out.println("DIALOG_SYNC_WS_EXPIRED");
                textView = new TextView(this);
                textView.setText(ArabicLetters.reshape(getString(R.string.sync_error_expired)));
                textView.setGravity(Gravity.RIGHT);
                builder.setTitle(ArabicLetters.reshape(getString(R.string.sync_error)));
                builder.setView(textView);

                builder.setNegativeButton(ArabicLetters.reshape
                                (getString(R.string.OK_string)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {

                            }
                        });
                dialog = builder.create();
                return dialog;

            // The download dialog is a horizontal bar with the default range of 0 to 100, which
            // matches the percentages DownloadTask publishes. It is stored in
            // downloadProgressDialog because DownloadTask drives it directly.
            case DIALOG_DOWNLOAD:
                downloadProgressDialog = new ProgressDialog(this);

                downloadProgressDialog.setMessage(ArabicLetters.reshape
                        (getString(R.string.download_in_progress)));
                downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadProgressDialog.setCancelable(false);
                dialog = downloadProgressDialog;
                return dialog;

            case DIALOG_CONNECTION_FAILED_SYNC_EN:
                System.out.println("DIALOG_CONNECTION_FAILED_SYNC");
                textView = new TextView(this);
                textView.setText(getString(R.string.conn_sync_fail_eng));
                textView.setGravity(Gravity.RIGHT);
                builder.setTitle(getString(R.string.conn_fail_eng));
                builder.setView(textView);
                builder.setNegativeButton(getString
                                (R.string.OK_string_eng),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                            }
                        });

                dialog = builder.create();
                return dialog;

            case DIALOG_SYNC_WS_ERROR_EN:
                System.out.println("DIALOG_SYNC_WS_ERROR");
                textView = new TextView(this);
                textView.setText(getString(R.string.sync_error_trylater_eng));
                textView.setGravity(Gravity.RIGHT);
                builder.setTitle(getString(R.string.sync_error_eng));
                builder.setView(textView);
                builder.setNegativeButton(getString(R.string.OK_string_eng),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {

                            }
                        });
                dialog = builder.create();
                return dialog;

            // The English form. Hints and title are set, then set again inside the language check.
            // The Cancel and Submit buttons are added only when the UI is English; with the Arabic
            // UI, execution continues into the next case. Validation and the service call match
            // the Arabic form.
            case DIALOG_CHANGEPW_EN:
                View mView = activity.getLayoutInflater().inflate(R.layout.change_password, null);
                final EditText oPI = (EditText) mView.findViewById(R.id.oldpw_ET);
                final EditText nPI = (EditText) mView.findViewById(R.id.newpw_ET);
                final EditText cPI = (EditText) mView.findViewById(R.id.newpw_ET2);
                oPI.setHint(getString(R.string.old_pw_eng));
                nPI.setHint(getString(R.string.new_pw_eng));
                cPI.setHint(getString(R.string.new_pw2_eng));
                builder.setTitle(getString(R.string.change_pw_eng));
                // Left alignment suits left-to-right input.
                oPI.setGravity(Gravity.LEFT);
                nPI.setGravity(Gravity.LEFT);
                cPI.setGravity(Gravity.LEFT);
                builder.setView(mView);
                System.out.println(" language is " + (((iKitabApp) getApplication()).isArabicUi()));
                if (!((iKitabApp) getApplication()).isArabicUi()) {
                    oPI.setHint(getString(R.string.old_pw_eng));
                    nPI.setHint(getString(R.string.new_pw_eng));
                    cPI.setHint(getString(R.string.new_pw2_eng));
                    builder.setTitle(getString(R.string.change_pw_eng));
                    builder.setView(mView);
                    builder.setNegativeButton(getString
                                    (R.string.Cancel_string_eng),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {

                                }
                            });

                    builder.setNeutralButton(getString
                                    (R.string.submit_eng),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    String username = ((iKitabApp) getApplication()).getCurrentUser().getKey();
                                    String oldpassword = oPI.getText().toString();
                                    String newpassword = nPI.getText().toString();
                                    String conf_newpassword = cPI.getText().toString();

                                    if (oldpassword.equalsIgnoreCase("") || newpassword.equalsIgnoreCase("") || conf_newpassword.equalsIgnoreCase("")) {
                                        if (((iKitabApp) getApplication()).isArabicUi()) {
                                            showDialog(DIALOG_MISSING_FIELDS);
                                        } else {
                                            showDialog(DIALOG_MISSING_FIELDS_EN);
                                        }
                                    } else if (!newpassword.equals(conf_newpassword)) {
                                        if (((iKitabApp) getApplication()).isArabicUi()) {
                                            showDialog(DIALOG_PW_MISMATCH);
                                        } else {
                                            showDialog(DIALOG_PW_MISMATCH_EN);
                                        }

                                    } else if (newpassword.equals(oldpassword)) {
                                        if (((iKitabApp) getApplication()).isArabicUi()) {
                                            showDialog(DIALOG_PW_NOT_CHANGED);
                                        } else {
                                            showDialog(DIALOG_PW_NOT_CHANGED_EN);
                                        }
                                    } else if (newpassword.length() < 6) {
                                        if (((iKitabApp) getApplication()).isArabicUi()) {
                                            showDialog(DIALOG_PW_TOO_SHORT);
                                        } else {
                                            showDialog(DIALOG_PW_TOO_SHORT_EN);
                                        }
                                    } else {
                                        final com.zalmevio.webservice.PasswordChanger passwordChangeWebServiceInterface = new com.zalmevio.webservice.PasswordChanger(username, oldpassword, newpassword);

                                        Thread thread = new Thread(new Runnable() {
                                            public void run() {
                                                try {
                                                    passwordChangeWebServiceInterface.changePassword();
                                                    String response = passwordChangeWebServiceInterface.getResponse();
                                                    if (response.equalsIgnoreCase(getString(R.string.change_pw_success))) {
                                                        Runnable runnable = new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (((iKitabApp) getApplication()).isArabicUi()) {
                                                                    showDialog(DIALOG_PW_CHANGED);
                                                                } else {
                                                                    showDialog(DIALOG_PW_CHANGED_EN);
                                                                }
                                                            }
                                                        };
                                                        libraryLayout.post(runnable);
                                                    } else if (response.equalsIgnoreCase(getString(R.string.invalid_pw))) {
                                                        Runnable runnable = new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (((iKitabApp) getApplication()).isArabicUi()) {
                                                                    showDialog(DIALOG_PW_VERIFY_OLDPW);
                                                                } else {
                                                                    showDialog(DIALOG_PW_VERIFY_OLDPW_EN);
                                                                }
                                                            }
                                                        };
                                                        libraryLayout.post(runnable);
                                                    } else {
                                                        Runnable runnable = new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (((iKitabApp) getApplication()).isArabicUi()) {
                                                                    showDialog(DIALOG_PW_CHANGE_FAIL);
                                                                } else {
                                                                    showDialog(DIALOG_PW_CHANGE_FAIL_EN);
                                                                }
                                                            }
                                                        };
                                                        libraryLayout.post(runnable);
                                                    }

                                                } catch (java.net.UnknownHostException e) {
                                                    Runnable runnable = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (((iKitabApp) getApplication()).isArabicUi()) {
                                                                showDialog(DIALOG_CONNECTION_FAILED_PASSWORD);
                                                            } else {
                                                                showDialog(DIALOG_CONNECTION_FAILED_PASSWORD_EN);
                                                            }
                                                        }
                                                    };
                                                    libraryLayout.post(runnable);

                                                } catch (org.ksoap2.SoapFault e) {
                                                    Runnable runnable = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (((iKitabApp) getApplication()).isArabicUi()) {
                                                                showDialog(DIALOG_PW_CHANGER_ERROR);
                                                            } else {
                                                                showDialog(DIALOG_PW_CHANGER_ERROR_EN);
                                                            }
                                                        }
                                                    };
                                                    libraryLayout.post(runnable);

                                                } catch (org.xmlpull.v1.XmlPullParserException e) {
                                                    Runnable runnable = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (((iKitabApp) getApplication()).isArabicUi()) {
                                                                showDialog(DIALOG_PW_CHANGER_ERROR);
                                                            } else {
                                                                showDialog(DIALOG_PW_CHANGER_ERROR_EN);
                                                            }
                                                        }
                                                    };
                                                    libraryLayout.post(runnable);

                                                } catch (IOException e) {
                                                    Runnable runnable = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (((iKitabApp) getApplication()).isArabicUi()) {
                                                                showDialog(DIALOG_CONNECTION_FAILED_PASSWORD);
                                                            } else {
                                                                showDialog(DIALOG_CONNECTION_FAILED_PASSWORD_EN);
                                                            }
                                                        }
                                                    };
                                                    libraryLayout.post(runnable);
                                                }
                                            }
                                        });
                                        thread.start();
                                    }
                                }
                            });
                    dialog = builder.create();
                    return dialog;
                }
                // with the Arabic UI this falls through to the sign-out failure dialog

            case DIALOG_SIGNOUT_FAILED:
                // The language is read when the dialog is first built, and that version is reused
                // afterwards.
                System.out.println("DIALOG_SIGNOUT_FAILED");
                textView = new TextView(this);
                if (((iKitabApp) getApplication()).isArabicUi()) {
                    textView.setText(ArabicLetters.reshape(getString(R.string.try_later)));
                    textView.setGravity(Gravity.RIGHT);
                    builder.setTitle(ArabicLetters.reshape(getString(R.string.singout_fail)));
                    builder.setView(textView);
                    builder.setNegativeButton(ArabicLetters.reshape
                                    (getString(R.string.OK_string)),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {

                                }
                            });
                    dialog = builder.create();
                    return dialog;
                } else {
                    textView.setText(getString(R.string.try_later_eng));
                    textView.setGravity(Gravity.RIGHT);
                    builder.setTitle(getString(R.string.singout_fail_eng));
                    builder.setView(textView);
                    builder.setNegativeButton(getString
                                    (R.string.OK_string_eng),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {

                                }
                            });
                    dialog = builder.create();
                    return dialog;
                }

            // The English sign-out confirmation. Unlike the Arabic one, it compares the reply with
            // the signout_success and no_device strings, ignoring case, instead of parsing a
            // number. Either match ends the session.
            case DIALOG_SIGNOUT_EN:
                textView = new TextView(this);
                name = ((iKitabApp) getApplication()).getCurrentUser().getKey();
                textView.setText(getString(R.string.signed_in_as_eng) + "\n" + name);
                textView.setGravity(Gravity.RIGHT);
                builder.setTitle(getString(R.string.signout_eng));
                builder.setView(textView);
                builder.setNegativeButton(getString
                                (R.string.Cancel_string_eng),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {

                            }
                        });
                builder.setPositiveButton(getString
                                (R.string.signout_eng),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                // The device id comes from the application's getLastLocation().
                                String deviceId = ((iKitabApp) getApplication()).getLastLocation();
                                final com.zalmevio.webservice.SignOut signOutWebService = new com.zalmevio.webservice.SignOut(userId, deviceId);
                                signOutProgressDialog.show();
                                Thread thread = new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            signOutWebService.signOut();
                                            String responseMessage = signOutWebService.getResponse();
                                            System.out.println("responseMessage sign out: " + responseMessage);
                                            if (responseMessage.equalsIgnoreCase(getString(R.string.signout_success))) {
                                                Runnable runnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        signOutProgressDialog.hide();
                                                        activity.finish();
                                                        ((iKitabApp) getApplication()).clearUser();

                                                        Intent loginIntent = new Intent(activity, iKitab.class);
                                                        startActivityForResult(loginIntent, 0);
                                                    }
                                                };
                                                libraryLayout.post(runnable);
                                            } else if (responseMessage.equalsIgnoreCase(getString(R.string.no_device))) {
                                                Runnable runnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        signOutProgressDialog.hide();
                                                        activity.finish();
                                                        ((iKitabApp) getApplication()).clearUser();
                                                        Intent ikitabIntent =
                                                                new Intent(activity, iKitab.class);
                                                        startActivityForResult(ikitabIntent, 0);
                                                    }
                                                };
                                                libraryLayout.post(runnable);
                                            } else {
                                                Runnable runnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        signOutProgressDialog.hide();
                                                        if (((iKitabApp) getApplication()).isArabicUi()) {
                                                            showDialog(DIALOG_SIGNOUT_FAILED);
                                                        } else {
                                                            showDialog(DIALOG_SIGNOUT_FAILED_EN);
                                                        }
                                                    }
                                                };
                                                libraryLayout.post(runnable);

                                            }


                                        } catch (java.net.UnknownHostException e) {
                                            Runnable runnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    signOutProgressDialog.hide();
                                                    if (((iKitabApp) getApplication()).isArabicUi()) {
                                                        showDialog(DIALOG_CONNECTION_FAILED_SIGNOUT);
                                                    } else {
                                                        showDialog(DIALOG_CONNECTION_FAILED_SIGNOUT_EN);
                                                    }
                                                }
                                            };
                                            libraryLayout.post(runnable);

                                        } catch (org.ksoap2.SoapFault e) {
                                            Runnable runnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    signOutProgressDialog.hide();
                                                    if (((iKitabApp) getApplication()).isArabicUi()) {
                                                        showDialog(DIALOG_SIGNOUT_FAILED);
                                                    } else {
                                                        showDialog(DIALOG_SIGNOUT_FAILED_EN);
                                                    }
                                                }
                                            };
                                            libraryLayout.post(runnable);

                                        } catch (org.xmlpull.v1.XmlPullParserException e) {
                                            Runnable runnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    signOutProgressDialog.hide();
                                                    if (((iKitabApp) getApplication()).isArabicUi()) {
                                                        showDialog(DIALOG_SIGNOUT_FAILED);
                                                    } else {
                                                        showDialog(DIALOG_SIGNOUT_FAILED_EN);
                                                    }
                                                }
                                            };
                                            libraryLayout.post(runnable);

                                        } catch (IOException e) {
                                            Runnable runnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    signOutProgressDialog.hide();
                                                    if (((iKitabApp) getApplication()).isArabicUi()) {
                                                        showDialog(DIALOG_CONNECTION_FAILED_SIGNOUT);
                                                    } else {
                                                        showDialog(DIALOG_CONNECTION_FAILED_SIGNOUT_EN);
                                                    }
                                                }
                                            };
                                            libraryLayout.post(runnable);
                                        }
                                    }
                                });
                                thread.start();
                            }
                        });
                dialog = builder.create();
                return dialog;

            // English counterpart of DIALOG_CONNECTION_FAILED_SIGNOUT.
            case DIALOG_CONNECTION_FAILED_SIGNOUT_EN:
                System.out.println("DIALOG_CONNECTION_FAILED_SIGNOUT");
                textView = new TextView(this);
                textView.setText(getString(R.string.check_conn_eng));
                textView.setGravity(Gravity.RIGHT);
                builder.setTitle(getString(R.string.conn_fail_eng));
                builder.setView(textView);
                builder.setNegativeButton(getString
                                (R.string.OK_string_eng),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {

                            }
                        });
                dialog = builder.create();
                return dialog;

            case DIALOG_SIGNOUT_FAILED_EN:
                System.out.println("DIALOG_SIGNOUT_FAILED");
                textView = new TextView(this);

                textView.setText(getString(R.string.try_later_eng));
                textView.setGravity(Gravity.RIGHT);
                builder.setTitle(getString(R.string.singout_fail_eng));
                builder.setView(textView);
                builder.setNegativeButton(getString
                                (R.string.OK_string_eng),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {

                            }
                        });
                dialog = builder.create();
                return dialog;

            // OK reopens the change-password form for the current language.
            case DIALOG_MISSING_FIELDS_EN:
                System.out.println("DIALOG_MISSING_FIELDS");
                textView = new TextView(this);
                textView.setText(getString(R.string.enter_all_fields_eng));
                textView.setGravity(Gravity.RIGHT);
                builder.setTitle(getString(R.string.missing_fields_eng));
                builder.setView(textView);
                builder.setNegativeButton(getString
                                (R.string.OK_string_eng),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                if (((iKitabApp) getApplication()).isArabicUi()) {
                                    showDialog(DIALOG_CHANGEPW);
                                } else {
                                    showDialog(DIALOG_CHANGEPW_EN);
                                }

                            }
                        });
                dialog = builder.create();
                return dialog;

            case DIALOG_PW_MISMATCH_EN:
                System.out.println("DIALOG_PW_MISMATCH");
                builder.setTitle(getString(R.string.password_mismatch_eng));
                builder.setNegativeButton(getString
                                (R.string.OK_string_eng),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                if (((iKitabApp) getApplication()).isArabicUi()) {
                                    showDialog(DIALOG_CHANGEPW);
                                } else {
                                    showDialog(DIALOG_CHANGEPW_EN);
                                }
                            }
                        });
                dialog = builder.create();
                return dialog;

            case DIALOG_PW_TOO_SHORT_EN:
                System.out.println("DIALOG_PW_TOO_SHORT");
                builder.setTitle(getString(R.string.password_too_short_eng));
                builder.setNegativeButton(getString
                                (R.string.OK_string_eng),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                if (((iKitabApp) getApplication()).isArabicUi()) {
                                    showDialog(DIALOG_CHANGEPW);
                                } else {
                                    showDialog(DIALOG_CHANGEPW_EN);
                                }
                            }
                        });
                dialog = builder.create();
                return dialog;

            case DIALOG_PW_NOT_CHANGED_EN:
                System.out.println("DIALOG_PW_SAME");
                builder.setTitle(getString(R.string.password_choose_new_eng));
                builder.setNegativeButton(getString
                                (R.string.OK_string_eng),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                if (((iKitabApp) getApplication()).isArabicUi()) {
                                    showDialog(DIALOG_CHANGEPW);
                                } else {
                                    showDialog(DIALOG_CHANGEPW_EN);
                                }
                            }
                        });
                dialog = builder.create();
                return dialog;

            case DIALOG_PW_CHANGED_EN:
                System.out.println("DIALOG_PW_SAME");
                builder.setTitle(getString(R.string.password_change_success_eng));
                builder.setNegativeButton(getString
                                (R.string.OK_string_eng),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {

                            }
                        });
                dialog = builder.create();
                return dialog;

            case DIALOG_PW_CHANGE_FAIL_EN:
                System.out.println("DIALOG_PW_SAME");
                textView = new TextView(this);
                textView.setText(getString(R.string.passwor_change_trylater_eng));
                textView.setGravity(Gravity.RIGHT);
                builder.setTitle(getString(R.string.password_change_fail_eng));
                builder.setView(textView);
                builder.setNegativeButton(getString
                                (R.string.OK_string_eng),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {

                            }
                        });
                dialog = builder.create();
                return dialog;

            case DIALOG_PW_VERIFY_OLDPW_EN:
                System.out.println("DIALOG_PW_SAME");
                textView = new TextView(this);
                textView.setText(getString(R.string.verify_old_pw_eng));
                textView.setGravity(Gravity.RIGHT);
                builder.setTitle(getString(R.string.password_change_fail_eng));
                builder.setView(textView);
                builder.setNegativeButton(getString
                                (R.string.OK_string_eng),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                if (((iKitabApp) getApplication()).isArabicUi()) {
                                    showDialog(DIALOG_CHANGEPW);
                                } else {
                                    showDialog(DIALOG_CHANGEPW_EN);
                                }
                            }
                        });
                dialog = builder.create();
                return dialog;

            case DIALOG_CONNECTION_FAILED_PASSWORD_EN:
                System.out.println("DIALOG_CONNECTION_FAILED_PASSWORD");
                textView = new TextView(this);
                textView.setText(getString(R.string.check_conn_eng));
                textView.setGravity(Gravity.RIGHT);
                builder.setTitle(getString(R.string.conn_fail_eng));
                builder.setView(textView);
                builder.setNegativeButton(getString(R.string.OK_string_eng),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {

                            }
                        });
                dialog = builder.create();
                return dialog;

            case DIALOG_PW_CHANGER_ERROR_EN:
                System.out.println("DIALOG_SYNC_WS_ERROR");
                textView = new TextView(this);
                textView.setText(getString(R.string.passwor_change_trylater_eng));
                textView.setGravity(Gravity.RIGHT);
                builder.setTitle(getString(R.string.password_change_fail_eng));
                builder.setView(textView);
                builder.setNegativeButton(getString(R.string.OK_string_eng),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {

                            }
                        });
                dialog = builder.create();
                return dialog;

            // These English texts still pass through ArabicLetters.reshape.
            case DIALOG_SYNC_WS_EXPIRED_EN:
                System.out.println("DIALOG_SYNC_WS_EXPIRED");
                textView = new TextView(this);
                textView.setText(ArabicLetters.reshape(getString(R.string.sync_error_expired_eng)));
                textView.setGravity(Gravity.RIGHT);
                builder.setTitle(ArabicLetters.reshape(getString(R.string.sync_error_eng)));
                builder.setView(textView);

                builder.setNegativeButton(ArabicLetters.reshape
                                (getString(R.string.OK_string_eng)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {

                            }
                        });
                dialog = builder.create();
                return dialog;

            // English download dialog. As with DIALOG_DOWNLOAD, building it replaces
            // downloadProgressDialog.
            case DIALOG_DOWNLOAD_EN:
                downloadProgressDialog = new ProgressDialog(this);
                downloadProgressDialog.setMessage(getString
                        (R.string.download_in_progress_eng));
                downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadProgressDialog.setCancelable(false);
                dialog = downloadProgressDialog;
                return dialog;

            // Confirms a suggestion that the server accepted with reply 1.
            case DIALOG_SUCCESSFULLY_SENT:
                textView = new TextView(this);
                textView.setText(ArabicLetters.reshape(getString(R.string.sent_successfully)));
                textView.setGravity(Gravity.RIGHT);
                builder.setTitle(ArabicLetters.reshape(getString(R.string.sent_successfully_title)));
                builder.setView(textView);
                builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {

                            }
                        });

                dialog = builder.create();
                return dialog;
            // Confirms a contact message that the server accepted with reply 1.
            case DIALOG_SUCCESSFULLY_SENT_ContactUs:
                textView = new TextView(this);
                textView.setText(ArabicLetters.reshape(getString(R.string.sent_mail_successfully)));
                textView.setGravity(Gravity.RIGHT);
                builder.setTitle(ArabicLetters.reshape(getString(R.string.sent_successfully_title)));
                builder.setView(textView);
                builder.setNegativeButton(ArabicLetters.reshape(getString(R.string.OK_string)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {

                            }
                        });

                dialog = builder.create();
                return dialog;

            // An unknown id yields an empty AlertDialog rather than null.
            default:
                dialog = builder.create();
                return dialog;
        }
    }

    /**
     * Dialog ids for showDialog. Each must be unique, because the framework keeps one dialog per
     * id. The Arabic ids take values up to 18, the English twins run from 19 to 35, and 36 and 37
     * are the two Arabic-only confirmations.
     */
    private static final int DIALOG_CONNECTION_FAILED_SYNC = 1;
    private static final int DIALOG_SYNC_WS_ERROR = 2;
    /**
     * DIALOG_CHANGEPW is the only id whose fields onPrepareDialog clears before showing.
     */
    private static final int DIALOG_CHANGEPW = 5;
    private static final int DIALOG_CHANGEPW_EN = 22;
    private static final int DIALOG_SIGNOUT = 4;
    private static final int DIALOG_SIGNOUT_EN = 21;
    private static final int DIALOG_CONNECTION_FAILED_SIGNOUT = 8;
    /**
     * Failure ids 6 and 23 are chosen by UI language, and 6 also checks the language inside
     * onCreateDialog.
     */
    private static final int DIALOG_SIGNOUT_FAILED = 6;

    private static final int DIALOG_MISSING_FIELDS = 11;
    private static final int DIALOG_PW_MISMATCH = 12;
    private static final int DIALOG_PW_TOO_SHORT = 13;
    private static final int DIALOG_PW_NOT_CHANGED = 14;

    private static final int DIALOG_PW_CHANGED = 15;
    private static final int DIALOG_PW_CHANGE_FAIL = 16;
    private static final int DIALOG_PW_VERIFY_OLDPW = 17;

    private static final int DIALOG_CONNECTION_FAILED_PASSWORD = 9;
    private static final int DIALOG_PW_CHANGER_ERROR = 10;
    private static final int DIALOG_SYNC_WS_EXPIRED = 18;

    private static final int DIALOG_CONNECTION_FAILED_SYNC_EN = 19;
    private static final int DIALOG_SYNC_WS_ERROR_EN = 20;


    private static final int DIALOG_CONNECTION_FAILED_SIGNOUT_EN = 25;
    private static final int DIALOG_SIGNOUT_FAILED_EN = 23;
    private static final int DIALOG_MISSING_FIELDS_EN = 28;
    private static final int DIALOG_PW_MISMATCH_EN = 29;

    private static final int DIALOG_PW_TOO_SHORT_EN = 30;
    private static final int DIALOG_PW_NOT_CHANGED_EN = 31;
    private static final int DIALOG_PW_CHANGED_EN = 32;
    private static final int DIALOG_PW_CHANGE_FAIL_EN = 33;
    private static final int DIALOG_PW_VERIFY_OLDPW_EN = 34;
    private static final int DIALOG_CONNECTION_FAILED_PASSWORD_EN = 26;
    private static final int DIALOG_PW_CHANGER_ERROR_EN = 27;
    private static final int DIALOG_SYNC_WS_EXPIRED_EN = 35;
    private static final int DIALOG_SUCCESSFULLY_SENT = 36;
    private static final int DIALOG_SUCCESSFULLY_SENT_ContactUs = 37;
    /**
     * The download ids are shown in onPreExecute and dismissed in onDownloadFinished, and
     * dismissDialog needs the dialog to have been shown first.
     */
    private static final int DIALOG_DOWNLOAD_EN = 24;
    private static final int DIALOG_DOWNLOAD = 7;


    /**
     * Runs before each showing of a managed dialog, including reuse of a cached one.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Clearing the three fields makes the Arabic form reopen blank after a validation error or
        // an earlier submit. The English form keeps its previous text.
        if (id == DIALOG_CHANGEPW) {
            EditText mOptionEditText = (EditText) dialog.findViewById(R.id.oldpw_ET);
            mOptionEditText.setText("");

            EditText nOptionEditText = (EditText) dialog.findViewById(R.id.newpw_ET);
            nOptionEditText.setText("");

            EditText cOptionEditText = (EditText) dialog.findViewById(R.id.newpw_ET2);
            cOptionEditText.setText("");

        }
    }

    /**
     * Hides the open dialog when another activity, such as BookReader, covers this one.
     */
    @Override
    protected void onPause() {
        System.out.println("onResume executed");
        System.out.println("onPause");
        super.onPause();
        releaseResources();
        openProgressDialog.hide();
        System.out.println("onPause executed ");


        System.out.println("onPause");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
        // Drops the saved bundle reference once restoration is done.
        savedState = null;
    }

    /**
     * Resets the contents, search and bookmark selection flags in the application and deletes
     * BookUnZipDir. This also runs when the user comes back from BookReader, so the extracted copy
     * of a book exists only while it is being read.
     */
    @Override
    protected void onResume() {
        System.out.println("onResume");
        super.onResume();
        ((iKitabApp) getApplication()).setTocSelection(false);
        ((iKitabApp) getApplication()).setSearchSelection(false);
        ((iKitabApp) getApplication()).setBookmarkSelection(false);
        // filesDirPath is set in onCreate, which runs before the first onResume, so the path is
        // complete here.
        String unzipLocation = filesDirPath + "/BookUnZipDir";
        File unzipDir = new File(unzipLocation);
        if (unzipDir.exists()) {
            deleteRecursive(unzipDir);
        }

        System.out.println("onResume executed");
    }

    /**
     * Dismissing the progress dialogs here keeps their windows from outliving the activity.
     * popupWindow is closed if it exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        dismissPopup();
        releaseResources();
        openProgressDialog.dismiss();
        signOutProgressDialog.dismiss();
        loadingProgressDialog.dismiss();
        progressDialog.dismiss();
        System.out.println("onDestroy");

    }

    @Override
    protected void onStop() {
        super.onStop();

        releaseResources();
        System.out.println("onStop");
    }

    /**
     * Keeps a reference to the bundle. Nothing is written into it here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedState = outState;
    }

    //////////downloading/////////////////////////////
    class DownloadTask extends AsyncTask<String, String, String> {

        /**
         * Copies the file at stringURL[0] to stringURL[1] in chunks of up to 1024 bytes,
         * publishing the percentage after each chunk, and always returns null. A destination
         * outside filesDirPath/userId is refused before any network access. Any exception deletes
         * the partial file. The parent folder must already exist, because FileOutputStream does
         * not create it.
         */
        @Override
        protected String doInBackground(String... stringURL) {
            System.out.println("doInBackground");
            InputStream input = null;
            OutputStream output = null;
            String destPath = stringURL[1];
            if (!isInsideFolder(filesDirPath + "/" + userId, destPath)) {
                System.out.println("doInBackground invalid destination");
                return null;
            }
            try {
                // A malformed URL throws MalformedURLException here, and the general catch handles
                // it like any other failure.
                URL url = new URL(stringURL[0]);
                URLConnection connection = url.openConnection();
                // The first connection is used only for the length. The data comes from a second
                // request through url.openStream.
                connection.connect();
                // Returns the length of this content
                int fileLength = connection.getContentLength();

                input = new BufferedInputStream(url.openStream());

                output = new FileOutputStream(destPath);
                byte data[] = new byte[1024];

                // total is a long, so total * 100 cannot overflow for large files. With fileLength
                // 2048, the first 1024-byte chunk publishes 50.
                long total = 0;
                int count;
                // If the server sends no length, fileLength is -1 and the published values are
                // negative. A length of 0 makes the division throw ArithmeticException, which the
                // catch below handles.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress
                    publishProgress("" + (int) ((total * 100) / fileLength));
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                // A failed download leaves no file, so the existence check in onDownloadFinished
                // does not open a partial archive.
                System.out.println("doInBackground Exception caught");
                if (new File(destPath).exists()) {
                    new File(destPath).delete();
                }
            } finally {
                // The finally block closes both streams on every path. Closing a stream that is
                // already closed has no effect, and errors while closing are ignored.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                }
            }
            return null;
        }

        /**
         * Called from onPostExecute on the main thread. Resets the bar, dismisses the download
         * dialog for the current language, and opens selectedBook if its archive now exists. After
         * a failed download nothing more happens and no message is shown.
         */
        protected void onDownloadFinished(String s) {
            downloadProgressDialog.setProgress(0);
            if (((iKitabApp) getApplication()).isArabicUi()) {
                dismissDialog(DIALOG_DOWNLOAD);
            } else {
                dismissDialog(DIALOG_DOWNLOAD_EN);
            }
            // The path is rebuilt from selectedBook, which the tap or reply handler set before
            // starting the download.
            final String userDirPath = filesDirPath + "/" + userId;
            final String downloadedDirName = selectedBook.getFileName().substring(0, selectedBook.getFileName().lastIndexOf("."));
            final String bookDirPath = userDirPath + "/" + downloadedDirName + "/" + selectedBook.getFileName();
            File bookFile = new File(bookDirPath);
            if (bookFile.exists()) {
                openProgressDialog.show();
                Thread unzipThread = new Thread(new Runnable() {
                    public void run() {
                        String zipfile = bookDirPath;
                        String unzipLocation = filesDirPath + "/BookUnZipDir";
                        if (!extractBook(zipfile, unzipLocation, selectedBook.getPassword()))
                            return;
                        ((iKitabApp) getApplication()).setBookModel(selectedBook);
                        Bundle bundle = new Bundle();
                        bundle.putString("BOOKDIRPATH", userDirPath + "/" + downloadedDirName);
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                Intent bookReaderIntent = new Intent(context, BookReader.class);
                                startActivityForResult(bookReaderIntent, 0);
                            }
                        };
                        libraryLayout.post(runnable);
                    }
                });
                unzipThread.start();
            }
        }

        /**
         * Progress values arrive as decimal strings and are parsed back into ints for the bar.
         */
        protected void updateProgress(String... progress) {
            downloadProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String imageUrl) {

            onDownloadFinished(imageUrl);
        }

        /**
         * Runs on the main thread before the download starts, so showDialog can be called
         * directly.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (((iKitabApp) getApplication()).isArabicUi()) {
                showDialog(DIALOG_DOWNLOAD);
            } else {
                showDialog(DIALOG_DOWNLOAD_EN);
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            updateProgress(progress);
        }

    }

}
