/*
 * Reads raw resources, files and streams fully into byte arrays or UTF-8 strings, writes byte
 * arrays to files, and builds a path under external storage. All of the read helpers go through
 * loadInputStreamAsBinary, which closes the stream it is given. Errors are printed rather than
 * thrown, so callers get empty, partial or null results instead of exceptions.
 */
package com.cytatec.helloword.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class FileUtil {
	public static String loadResourceAsString(int rawResourceId,Context context){
        String configurationContent = null;
        try {
            // The result is null only if the utf-8 charset is unsupported; a bad resource id
            // throws from openRawResource instead.
            configurationContent = new String(loadResoureAsBinary(rawResourceId, context), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return configurationContent;
    }
    
    /**
     * Loads a Resource as binary
     * <p/>
     * An application context is needed as input.
     */
    public static byte[] loadResoureAsBinary(int rawResourceId,Context context){
        InputStream inputStream = context.getApplicationContext().getResources()
                .openRawResource(rawResourceId);
        return loadInputStreamAsBinary(inputStream);
    }
    
    /**
     * Load a file as byte array
     */
    public static byte[] loadFileAsByteArray(String resoureFilePath){
    	InputStream inputStream = null;
		try {
			// A missing file leaves inputStream null, which loadInputStreamAsBinary turns into an
			// empty array.
			inputStream = new FileInputStream(new File(resoureFilePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    	return loadInputStreamAsBinary(inputStream);
    }
    
    /**
     * Loads an input stream as binary and closes it
     */
    public static byte[] loadInputStreamAsBinary(InputStream inputStream){
        if (null == inputStream) {
            return new byte[] {};
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[4096];
        try {
            int len = 0;
            // Reads 4096-byte chunks until read returns -1; a 10000-byte stream arrives as chunks
            // of 4096, 4096 and 1808 bytes.
            while ((len = inputStream.read(data)) > 0) {
                byteArrayOutputStream.write(data, 0, len);
            }
            
        } catch (IOException e) {
            // An I/O error ends the loop, and the bytes read before it are still returned.
            e.printStackTrace();
            
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
                
            }
            
        }
        return byteArrayOutputStream.toByteArray();
    }
    public static void storeDataToFile(String filePath, byte[] bytesToStore) {
        OutputStream fileStream = null;
        try {

            File file = new File(filePath);
            // Missing parent folders are created first so the stream can open; an existing file is
            // overwritten from the start.
            file.getParentFile().mkdirs();
            file.createNewFile();

            fileStream = new FileOutputStream(file);
            fileStream.write(bytesToStore);

        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {

                    // ignored!
                }
            }
        }
    }
    
    public static String getExternalDataDirectory(){
    	String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    	// The slash is added only when absent, so the subfolder is joined with exactly one
    	// separator.
    	if(!path.endsWith("/")){
    		path += "/";
    	}
    	return path+"Android/data/cn.xue2gen.surpar/";
    	
    }
}
