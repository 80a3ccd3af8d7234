/*
 * Lets the user pick a document with the camera, the photo picker or a file picker, copies it into
 * a local File, checks its size and MIME type, and uploads it as a multipart request with a
 * checksum. onCreate registers the result launchers and wires the view model's click callbacks.
 * Each picker result is copied into the cache or temp directory and passed to uploadFile, which
 * reports confirm, progress, success and error states back to uploadView. launchCamera and
 * uploadCapturedPhoto share photoUri. uploadFile and onProgress share selectedFile, and
 * cancelUpload acts on the call that uploadFile stored in uploadCall.
 */
package com.obmeza.scenes.document_upload.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.api.AuthService;

import com.obmeza.R;
import com.obmeza.network.models.ApiError;
import com.obmeza.scenes.document_upload.DocumentUploadViewModel;

import androidx.activity.result.contract.ActivityResultContracts.TakePicture;
import androidx.activity.result.contract.ActivityResultContracts.GetContent;
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;

import com.obmeza.databinding.FourButtonsBinding;

import app.dialog.ConfirmDialog;
import app.dialog.ContactDialog;

import retrofit2.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Unit;

import models.FileInfo;
import models.UploadResponse;

import app.network.PgxCall;
import app.network.PgxCallback;
import app.network.ApiClient;
import app.network.FileRequestBody;

import okhttp3.MediaType;
import okhttp3.MultipartBody;

import app.prefs.AppPreferences;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;

import app.biometric.ComposeScreens;

import app.ui.BaseActivity;
import app.ui.ErrorMessages;

import util.FileHasher;

/**
 * Implements FileRequestBody.ProgressListener so that the request body passed in uploadFile
 * reports the bytes it has written to onProgress.
 */
public class DocumentUploadActivity extends BaseActivity implements FileRequestBody.ProgressListener {
	
	@SuppressWarnings("FieldCanBeLocal")
	private FourButtonsBinding binding;
	/**
	 * Allowlist filled by the static block below; uploadFile rejects any file whose
	 * extension-derived MIME type is not listed here.
	 */
	private final static List<String> allowedMimeTypes = new ArrayList<String>();
	/**
	 * Shared preferences singleton, used only to remember whether the camera rationale dialog has
	 * already been shown.
	 */
	private static final AppPreferences prefs = AppPreferences.getInstance();
	/**
	 * Holds the most recently enqueued upload so that cancelUpload can stop it.
	 */
	PgxCall<UploadResponse> uploadCall;
	/**
	 * Set at the start of uploadFile; onProgress divides the bytes written by this file's length.
	 */
	File selectedFile;
	/**
	 * Set by launchCamera before the camera opens and read by uploadCapturedPhoto once the camera
	 * reports success.
	 */
	Uri photoUri;
	
	/**
	 * Drives the Compose screen: the activity pushes state into it and receives the screen's
	 * button clicks through the callbacks set in onCreate.
	 */
	DocumentUploadViewModel uploadView = new DocumentUploadViewModel();
	
	private ActivityResultLauncher<Uri> takePictureLauncher;
	private ActivityResultLauncher<String> pickFileLauncher;
	private ActivityResultLauncher<PickVisualMediaRequest> pickPhotoLauncher;
	private ActivityResultLauncher<String> permissionLauncher;
	
	static {
		allowedMimeTypes.add("image/jpeg");
		allowedMimeTypes.add("image/png");
		allowedMimeTypes.add("image/tiff");
		allowedMimeTypes.add("image/gif");
		allowedMimeTypes.add("application/msword");
		allowedMimeTypes.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		allowedMimeTypes.add("application/pdf");
	}
	
	// Split filename and extension
	private static String[] splitFileName(String fileName) {
		String name;
		String extension;
		// Splits at the last dot, so "report.v2.pdf" gives {"report.v2", ".pdf"}; the extension
		// keeps its dot so it can serve as a createTempFile suffix, and a name without a dot gets
		// an empty extension.
		int i = fileName.lastIndexOf(".");
		
		if (i != -1) {
			name = fileName.substring(0, i);
			extension = fileName.substring(i);
		} else {
			name = fileName;
			extension = "";
		}
		return new String[] { name, extension };
	}
	
	// Reduce a provider-supplied name to its last path segment
	private static String baseName(String fileName) throws IOException {
		// getName keeps only the text after the last separator, so "../docs/a.pdf" becomes
		// "a.pdf"; empty, "." or ".." names throw, so the result cannot name the directory itself
		// or its parent.
		String name = new File(fileName).getName();
		if (name.isEmpty() || name.equals(".") || name.equals(".."))
			throw new IOException("Invalid file name: " + fileName);
		return name;
	}
	
	/**
	 * Copies in 2 KiB chunks until read returns -1 and returns the total byte count; neither
	 * stream is closed here, so the caller closes them.
	 */
	private long copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
      int DEFAULT_BUFFER_SIZE = 1024 * 2;
      long transferred = 0;
      byte[] b = new byte[DEFAULT_BUFFER_SIZE];
      int read;
      while ((read = inputStream.read(b)) != -1) {
        outputStream.write(b, 0, read);
        transferred += read;
      }
      return transferred;
    }
	
	private void launchFilePicker() {
		pickFileLauncher.launch("*/*");
	}
	
	private void launchPhotoPicker() {
		// Restricts the system photo picker to images.
		PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
				.setMediaType(PickVisualMedia.ImageOnly.INSTANCE).build();
		pickPhotoLauncher.launch(request);
	}
	
	private void launchCamera() {
		// Names the photo by timestamp in the app's external DCIM directory and exposes it through
		// the FileProvider authority "<package>.provider", so the camera app can write to it.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		final File file = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/" + timeStamp + ".png");
		photoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
		takePictureLauncher.launch(photoUri);
	}
	
	@SuppressLint("Range")
	private String getFileName(Uri uri) {
		String fileName = null;
		// For content URIs the display name is read from the first row; any exception is printed,
		// and the finally block always closes the cursor.
		if (uri.getScheme().equals("content")) {
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						fileName =
								cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cursor.close();
				}
			}
		}
		// Falls back to the last path segment, so "/storage/docs/scan.pdf" gives "scan.pdf".
		if (fileName == null) {
			fileName = uri.getPath();
			int cut = fileName.lastIndexOf(File.separator);
			if (cut != -1) {
				fileName = fileName.substring(cut + 1);
			}
		}
		return fileName;
	}
	
	private void registerLaunchers() {
		// Each contract sends its result to a matching handler. These launchers must exist before
		// any launch call, which is why onCreate registers them.
		takePictureLauncher = this.registerForActivityResult(new TakePicture(), this::onPhotoTaken);
		pickFileLauncher = this.registerForActivityResult(new GetContent(), this::onFilePicked);
		pickPhotoLauncher = this.registerForActivityResult(new PickVisualMedia(), this::onPhotoPicked);
		permissionLauncher = this.registerForActivityResult(new RequestPermission(), this::onCameraPermissionResult);
	}
	
	private void onCameraPermissionResult(Boolean granted) {
		if (granted) launchCamera();
		else Toast.makeText(this, "Unable to access camera. Permission needed", Toast.LENGTH_SHORT).show();
	}
	
	private void onPhotoTaken(Boolean success) {
		// A true result means the camera wrote the image to photoUri.
		if (success) uploadCapturedPhoto();
		else Toast.makeText(this, "Error parsing photo", Toast.LENGTH_SHORT).show();
	}
	
	private void onFilePicked(Uri uri) {
		// A null URI means the user left the picker without choosing.
		if (uri != null) copyUriToCache(uri);
		else Toast.makeText(this, "Error parsing file.", Toast.LENGTH_SHORT).show();
	}
	
	private void onPhotoPicked(Uri uri) {
		if (uri != null) uploadFromUri(uri);
		else Toast.makeText(this, "No photo selected.", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Returns kotlin.Unit to fit the function type that the view-model setters in onCreate take;
	 * the same holds for the click handlers below.
	 */
	private Unit cancelUpload() {
		uploadView.showError("Upload Cancelled");
		uploadCall.cancel();
		return null;
	}
	
	private Unit navigateBack() {
		this.onBackPressed();
		return null;
	}
	
	private Unit onTakePhotoClicked() {
		this.requestCameraPermission();
		return null;
	}
	
	private Unit onPickPhotoClicked() {
		this.launchPhotoPicker();
		return null;
	}
	
	private Unit onPickFileClicked() {
		this.launchFilePicker();
		return null;
	}
	
	private Unit onContactUsClicked() {
		this.showContactDialogOnUiThread();
		return null;
	}
	
	private void showContactDialog() {
		ContactDialog contactDialog = new ContactDialog(this);
		contactDialog.showAndSize();
	}
	
	private void showContactDialogOnUiThread() {
		// Creates and shows the dialog on the main thread whatever thread the callback arrives on.
		runOnUiThread(this::showContactDialog);
	}
	
	private File renameFile(File from, String name) {
		// The target stays in the same directory; an existing target is deleted first so the
		// rename can take its place, and the target path is returned.
		File to = new File(from.getParent(), name);
		if (!to.equals(from)) {
			if (to.exists())
				to.delete();
			from.renameTo(to);
		}
		return to;
	}
	
	/**
	 * Uploads the file to the backend.
	 *
	 * @param file File to upload
	 */
	public void uploadFile(File file) {
		// The confirm state is shown before any check, so a size or type error replaces it on the
		// screen.
		selectedFile = file;
		uploadView.setFileName(file.getName());
		uploadView.showConfirm();
		
		Uri uri = Uri.fromFile(file);
		long fileLength = file.length();
		// Files above 16 MiB are rejected
		if (fileLength > 16L * 1024 * 1024) {
			uploadView.showError(getString(R.string.file_too_large));
			return;
		}
		
		// The type comes from the extension, not the content: "scan.pdf" gives "pdf" and then
		// "application/pdf", which is allowed, while an unknown extension yields null and is
		// rejected.
		String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
		if (mimeType == null || !allowedMimeTypes.contains(mimeType)) {
			uploadView.showError(getString(R.string.file_type_not_accepted));
			return;
		}
		
		MediaType mediaType = MediaType.parse(mimeType);
		// The checksum of the whole file is sent along with the multipart part named "file".
		String checksum = FileHasher.hash(file);
		FileRequestBody fileRequestBody = new FileRequestBody(file, mediaType, this);
		MultipartBody.Part body = MultipartBody.Part.createFormData("file", selectedFile.getName(), fileRequestBody);
		
		AuthService authService = ApiClient.createDebugService(AuthService.class);
		uploadCall = authService.uploadDocument(body, checksum);
		
		// Maps the outcome onto the view model: success, an API error translated by its code, or a
		// transport failure.
		uploadCall.enqueue(new PgxCallback<UploadResponse>() {
			@Override
			public void onSuccess(UploadResponse response) {
				uploadView.showSuccess();
			}
			
			@Override
			public void onError(Response<?> response, ApiError error) {
				uploadView.showError(ErrorMessages.getErrorMessage(error.getCode()));
			}
			
			@Override
			public void onFailure(Throwable exception) {
				uploadView.showError("Something went wrong");
				exception.printStackTrace();
			}
		});
	}
	
	/**
	 * The provider's display name is reduced by baseName so that the copy stays inside the cache
	 * directory; any IOException ends in a toast, and no upload starts.
	 */
	public void copyUriToCache(Uri uri) {
		try {
			// Create a file descriptor from the URI
			ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
			
			// Get the name of the file
			FileInfo fileInfo = getFileInfo(uri);
			
			// Create a new file in the cache directory
			File cacheFile = new File(getCacheDir(), baseName(fileInfo.getName()));
			
			// Delete the file if it exists
			if (cacheFile.exists()) cacheFile.delete();
			
			// Create a new file in the cache directory
			cacheFile.createNewFile();
			
			// Copy the file from the URI to the cache directory
			FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
			FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
			byte[] buffer = new byte[2048];
			
			int length;
			// read returns -1 at end of stream, so a zero-length read keeps the loop going.
			while ((length = fileInputStream.read(buffer)) > -1)
				fileOutputStream.write(buffer, 0, length);
			
			fileOutputStream.flush();
			fileOutputStream.close();
			fileInputStream.close();
			parcelFileDescriptor.close();
			
			// The upload starts only after the copy is fully written and closed.
			uploadFile(cacheFile);
		} catch (IOException e) {
			Toast.makeText(this, "Error parsing file.", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * Used for the photo picker; the image is copied to a temp file under its provider name before
	 * upload.
	 */
	public void uploadFromUri(Uri contentUri) {
		try {
			File photoFile = createFileFromUri(contentUri);
			uploadFile(photoFile);
		} catch (IOException e) {
			Toast.makeText(this, "Error parsing photo", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	public void uploadCapturedPhoto() {
		// The millisecond timestamp keeps names distinct, and the ".png" extension maps to
		// image/png, which the allowlist accepts.
		File cacheFile = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".png");
		try {
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The photo is decoded and re-encoded as PNG; PNG is lossless, so the quality value of
			// 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] fileInBytes = baos.toByteArray();
			
			FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
			fileOutputStream.write(fileInBytes);
			fileOutputStream.flush();
			fileOutputStream.close();
			
			uploadFile(cacheFile);
		} catch (IOException e) {
			Toast.makeText(this, "Error parsing photo", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	@Override
	public void onProgress(long bytesWritten) {
		// Fraction of the file sent: 512 KiB written of a 2 MiB file gives 0.25.
		float progress = (float) bytesWritten / selectedFile.length();
		uploadView.setUploadProgress(progress);
	}
	
	/**
	 * Copies the content behind the uri into a temporary file.
	 *
	 * @param uri Uri of file to copy.
	 */
	public File createFileFromUri(Uri uri) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		String fileName = baseName(this.getFileName(uri));
		String[] names = splitFileName(fileName);
		// createTempFile needs a prefix of at least three characters and adds a random part, so
		// renameFile then moves the file to the exact provider name in the same temp directory.
		File tempFile = File.createTempFile(names[0], names[1]);
		tempFile = renameFile(tempFile, fileName);
		tempFile.deleteOnExit();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tempFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		//copy stream
		if (in != null) {
			copyStream(in, out);
			in.close();
		}
		if (out != null)
			out.close();
		return tempFile;
	}
	
	public FileInfo getFileInfo(Uri fileUri) {
		// Expects the provider to return a cursor with at least one row; the name and size come
		// from that row and the MIME type from the resolver.
		Cursor returnCursor = getContentResolver().query(fileUri, null, null, null, null);
		FileInfo fileInfo = new FileInfo();
		fileInfo.setUri(fileUri);
		
		int nameId = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
		int sizeId = returnCursor.getColumnIndex(OpenableColumns.SIZE);
		
		returnCursor.moveToFirst();
		fileInfo.setName(returnCursor.getString(nameId));
		fileInfo.setSize(returnCursor.getLong(sizeId));
		fileInfo.setMimeType(this.getContentResolver().getType(fileUri));
		returnCursor.close();
		
		return fileInfo;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = FourButtonsBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		
		// Launchers must be registered before the activity is started, so this happens during
		// onCreate.
		registerLaunchers();
		
		uploadView.setOnCancel(this::cancelUpload);
		uploadView.setOnClose(this::navigateBack);
		uploadView.setOnTakePhotoClick(this::onTakePhotoClicked);
		uploadView.setOnPhotoLibraryClick(this::onPickPhotoClicked);
		uploadView.setOnChooseFileClick(this::onPickFileClicked);
		uploadView.setOnContactUs(this::onContactUsClicked);
		
		// Hosts the upload screen inside the inflated layout's Compose view, bound to uploadView.
		ComposeScreens.setDocumentUploadContent(binding.composeView, uploadView);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Handles camera permissions.
	 */
	public void requestCameraPermission() {
		// If permission is already granted, the camera opens straight away without a request.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			launchCamera();
		} else {
			// Permission is missing and must be requested.
			// Check if we can show request rationale then request permission.
			boolean shouldShowRationale =
					ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
			
			// The rationale is shown at most once, because the flag is saved in prefs; after that,
			// the permission is requested directly. Confirming launches the request, and
			// cancelling does nothing.
			if (shouldShowRationale && !prefs.isCameraRationaleShown()) {
				prefs.setCameraRationaleShown(true);
				// Show rationale and request permission.
				final ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						permissionLauncher.launch(Manifest.permission.CAMERA);
					}
					
					@Override
					public void onCancel() {
					}
				});
				
				dialog.setMessage(getString(R.string.camera_rationale));
				runOnUiThread(dialog::showAndSize);
				return;
			}
			permissionLauncher.launch(Manifest.permission.CAMERA);
		}
	}
}
