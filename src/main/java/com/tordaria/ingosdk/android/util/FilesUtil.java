/*
 * Stores and loads captured images in the app's private files directory: check front, check back,
 * voided check, and ID front and back, each under a fixed name, plus card art kept in a card_art
 * subfolder and named by account hash id. Most write helpers go through writeByteFile, and read
 * helpers go through readBytes. These report failure by returning false or an empty array rather
 * than by throwing. createArtFolder must run before writeCardArt, and cleanCardArtDirectory prunes
 * card art whose hash id is not in the given list.
 */
package com.tordaria.ingosdk.android.util;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FilesUtil {

	private static final Logger logger = new Logger(FilesUtil.class);

	public static final String FRONT_CHECK_FILE_NAME = "front.jpg";
	public static final String BACK_CHECK_FILE_NAME = "back.jpg";
	public static final String VOID_FILE_NAME = "void.jpg";
	public static final String FRONT_ID_FILE_NAME = "front_id";
	public static final String BACK_ID_FILE_NAME = "back_id";
	public static final String SELFIE_FILE_NAME = "selfie";
	public static final String CARD_FOLDER = "card_art";
	public static final String A2IA_OUTPUT_FILE_NAME = "a2ia_output";
	
	/**
	 * returns an already written voided check file
	 */
	public static File getVoidCheckFile(Context context) {
		// Builds the same path that openFileOutput writes VOID_FILE_NAME to, so it names the file
		// from writeVoidBytes; the returned File may not exist yet.
		return new File(getVoidCheckFileName(context));
	}
	
	/**
	 * deletes the void check file
	 * @return true if the void check file was deleted, false otherwise
	 */
	public static boolean deleteVoidCheckFile(Context context){
		// deleteFile returns false when the file is absent, as well as when deletion fails.
		return context.deleteFile(VOID_FILE_NAME);
	}
	

	public static String getVoidCheckFileName(Context context) {
		return context.getFilesDir() + File.separator + VOID_FILE_NAME;
	}

	public static boolean writeFrontCheckBytes(Context context, byte[] bytes) {
		return writeByteFile(context, FRONT_CHECK_FILE_NAME, bytes);
	}
	
	public static boolean writeBackCheckBytes(Context context, byte[] bytes) {
		return writeByteFile(context, BACK_CHECK_FILE_NAME, bytes);
	}

	public static boolean writeFrontIdBytes(Context context, byte[] bytes) {
		return writeByteFile(context, FRONT_ID_FILE_NAME, bytes);
	}

	public static boolean writeBackIdBytes(Context context, byte[] bytes) {
		return writeByteFile(context, BACK_ID_FILE_NAME, bytes);
	}

	public static boolean writeVoidBytes(Context context, byte[] bytes) {
		return writeByteFile(context, VOID_FILE_NAME, bytes);
	}
	
	/**
	 * The card_art folder must already exist (see createArtFolder), or the FileOutputStream fails
	 * and only a log entry records it. The stream is closed even when write throws.
	 */
	public static void writeCardArt(Context context, String hashId, byte[] cardArt){
		// Declared outside the try so finally can close it; if the FileOutputStream constructor
		// throws, it is still null at that point.
		BufferedOutputStream bos = null;
		try {
			File newImageFile = new File(getCardArtFileName(context,hashId));

			bos = new BufferedOutputStream(new FileOutputStream(newImageFile));
			bos.write(cardArt);
			bos.flush();
			bos.close();

		} catch (Exception e) {
			logger.error("Error caching card art", e);
		} finally {
			IOUtils.safeClose(bos);
		}
	}

	private static String getCardArtFileName(Context context,
			String hashId) {
		// Hash ids are used directly as file names, so each id maps to exactly one cached file.
		return context.getFilesDir().getAbsolutePath() + File.separator + CARD_FOLDER + File.separator + hashId;
	}
	
	public static boolean isAccountArtCached(Context context, String accountHashId){
		// Null arguments count as not cached, instead of throwing.
		if(context == null || accountHashId == null){
			return false;
		}
		
		File file = new File(getCardArtFileName(context,accountHashId));
		
		return file.exists();
	}

	/**
	 * Removes all the files inside the card_art folder, except the ones named
	 * with active accounts hashIds.
	 * @param hashIds
	 */
	public static void cleanCardArtDirectory(Context context, List<String> hashIds) {
		if(context == null || hashIds == null){
			return;
		}
		File accountArtdir = new File(context.getFilesDir().getAbsolutePath() + File.separator + CARD_FOLDER);
		if(accountArtdir.exists()){
			// Matching is by exact file name, so a file survives only if its name equals one of
			// the hash ids; an empty list deletes everything in the folder.
			for(File fileToDelete:accountArtdir.listFiles()){
				if(!hashIds.contains(fileToDelete.getName())){
					fileToDelete.delete();
				}
			}
		}

		
	}
	
	public static byte[] loadCardArt(Context context, String accountHashId) {
		InputStream fis = null;
		ByteArrayOutputStream bos = null;
		// Stays empty unless the whole read succeeds, so any exception, even one after a partial
		// read, yields a zero-length array.
		byte[] data = new byte[0];
		try{
			if(context == null || accountHashId == null){
				logger.error("Trying to load card art, but the context or hash id was null");
				return new byte[0];
			}
			File cardArt = new File(getCardArtFileName(context,accountHashId));
			if(cardArt.exists()){
				fis = new FileInputStream(cardArt);
			} else {
				logger.error("Trying to load card art " + accountHashId + ", but file doesnt exist" );
				return new byte[0];
			}
			bos = new ByteArrayOutputStream();
			// Copies in 4 KB chunks until read returns -1 at end of file.
			byte[] buff = new byte[4 * 1024];
			int length;

			while ((length = fis.read(buff)) != -1) {
				bos.write(buff, 0, length);
			}
			data = bos.toByteArray();
		} catch (Exception e){
			logger.error("Exception when loading card art!", e);
		}finally {
			IOUtils.safeClose(fis);
			IOUtils.safeClose(bos);
		}
		return data;
	}

	public static boolean createArtFolder(Context context) {
		File accountArtdir = new File(context.getFilesDir().getAbsolutePath() + File.separator + CARD_FOLDER);
		if(!accountArtdir.exists() ){
			// mkdir creates only the last level; its parent is the files directory from
			// getFilesDir.
			return accountArtdir.mkdir();
		}
		return true;
	}

	public static boolean writeByteFile(Context context, String fileName, byte[] bytes) {
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any existing file of the same name instead of appending to it.
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(bytes);
			fos.flush();
		} catch (IOException e) {
			logger.error("IOException Writing Check Bytes", e);
			return false;
		} finally {
			IOUtils.safeClose(fos);
		}
		// Reached only when open, write and flush all succeed.
		return true;
	}
	
	public static boolean deleteFrontCheckFile(Context context){
		return context.deleteFile(FRONT_CHECK_FILE_NAME);
	}
		
	public static boolean deleteBackCheckFile(Context context){
		return context.deleteFile(BACK_CHECK_FILE_NAME);
	}

	public static boolean deleteFrontIdFile(Context context){
		return context.deleteFile(FRONT_ID_FILE_NAME);
	}

	public static boolean deleteBackIdFile(Context context){
		return context.deleteFile(BACK_ID_FILE_NAME);
	}
	
	public static InputStream getFrontJpgInputStream(Context context) throws IOException{
		
		// Throws FileNotFoundException when the image has not been written; the caller owns the
		// stream and must close it.
		return context.openFileInput(FRONT_CHECK_FILE_NAME);
	}
	
	public static InputStream getBackJpgInputStream(Context context) throws IOException{
		
		return context.openFileInput(BACK_CHECK_FILE_NAME);
	}
	
	public static InputStream getVoidJpgInputStream(Context context) throws IOException{
		return context.openFileInput(VOID_FILE_NAME);
	}

	public static byte[] readBytes(String fileName, Context context) {
		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		try {
			byte[] buf = new byte[4 * 1024];
			int len;
			// The output buffer is created before the file is opened, so a missing file or failed
			// read still returns the bytes gathered so far, often none.
			bos = new ByteArrayOutputStream();
			fis = context.openFileInput(fileName);
			while ((len = fis.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
		} catch (IOException e) {
			logger.error("IOException Reading Check Bytes", e);
		} finally {
			IOUtils.safeClose(fis);
			IOUtils.safeClose(bos);
		}
		return bos == null ? new byte[0] : bos.toByteArray();
	}

	public static byte[] getFrontCheckBytes(Context context) {
		return readBytes(FRONT_CHECK_FILE_NAME,context);
	}

	public static byte[] getBackCheckBytes(Context context) {
		return readBytes(BACK_CHECK_FILE_NAME,context);
	}

	public static byte[] getFrontIdBytes(Context context) {
		return readBytes(FRONT_ID_FILE_NAME,context);
	}

	public static byte[] getBackIdBytes(Context context) {
		return readBytes(BACK_ID_FILE_NAME,context);
	}

	public static byte[] getVoidBytes(Context context) {
		return readBytes(VOID_FILE_NAME,context);
	}

	public static boolean deleteA2iaOutput(Context context) {
		return context.deleteFile(A2IA_OUTPUT_FILE_NAME);
	}
}
