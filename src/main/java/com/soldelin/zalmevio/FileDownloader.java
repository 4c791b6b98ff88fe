/*
 * Fetches the resource at a URL and writes its bytes to a local file, first reading the whole
 * response into memory and then writing it in one step. Any I/O failure is printed and swallowed,
 * so the caller gets no signal of success or failure.
 */
package com.soldelin.zalmevio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class FileDownloader {
	
	public static void downloadFile(String url, String destinationFile){
		
		    try {
		URL u = new URL(url); 
		
		File file = new File(destinationFile);

		long startTime = System.currentTimeMillis();

        /* Open a connection to that URL. */
        URLConnection ucon = u.openConnection();

        InputStream is = ucon.getInputStream();
        // 5000 is only the starting capacity; the buffer grows as bytes are appended.
        ByteArrayBuffer baf = new ByteArrayBuffer(5000);
        try {
        BufferedInputStream bis = new BufferedInputStream(is);

        int current = 0;
        while ((current = bis.read()) != -1) {
                baf.append((byte) current);
        }
        } finally {
                is.close();
        }

        /* Write the bytes read to the destination file. */
        FileOutputStream fos = new FileOutputStream(file);
        try {
        fos.write(baf.toByteArray());
        fos.flush();
        } finally {
                fos.close();
        }
        System.out.println("DownloadManager download ready in"
                        + ((System.currentTimeMillis() - startTime) / 1000)
                        + " sec");

} catch (IOException e) {
		e.printStackTrace();
}

		
	}

}
