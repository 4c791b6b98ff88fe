package com.soldelin.zalmevio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens a book the way the library screens do: a signed-in user, the book's EPUB content unpacked
 * into filesDir/BookUnZipDir (here copied from the stand-in server's data folder), the Book handed
 * over with iKitabApp.setBookModel(Book), then BookReader started.
 */
public class ReaderFixture {

	public static Book book(String folder) throws Exception {
		iKitabApp app = (iKitabApp) RuntimeEnvironment.getApplication();
		app.setCurrentUser(new Account("reader@mail.example", "7"));
		File unzipDir = new File(app.getFilesDir(), "BookUnZipDir");
		Path source = new File(ReaderFixture.class.getResource("/data/books/" + folder).toURI()).toPath();
		try (Stream<Path> files = Files.walk(source)) {
			files.forEach(path -> copy(path, unzipDir.toPath().resolve(source.relativize(path).toString())));
		}
		// url and itemFormat go in swapped, as every caller in the app passes them
		Book book = new Book(1, "The Sample Book", "Anna Writer", null, null, new Date(), false,
				"epub", "http://www.ebookservice.example/books/book101.zip", "7", "book101.zip", 101, null, "");
		app.setBookModel(book);
		return book;
	}

	public static ActivityController<BookReader> open(String folder) throws Exception {
		book(folder);
		ActivityController<BookReader> reader = Robolectric.buildActivity(BookReader.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return reader;
	}

	private static void copy(Path from, Path to) {
		try {
			if (Files.isDirectory(from)) {
				Files.createDirectories(to);
			} else {
				Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
