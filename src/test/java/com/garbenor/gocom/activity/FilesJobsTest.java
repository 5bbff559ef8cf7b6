/*
 * Walks the app's file, photo, QR and avatar features under Robolectric with AppWalk, against
 * StandInServers on localhost. Each test logs in through the launcher and opens the screen under
 * test by clicks. It then checks what the next activity loaded, or polls the servers' HTTP port
 * until an upload appears. System screens are answered by taking the intent AppWalk reports with
 * nextSystem and handing back a result through receiveResult on the activity's shadow. Pictures
 * come from picture and qrPicture, and the Gallery provider lists them once it is registered under
 * MediaStore.AUTHORITY.
 */
package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.garbenor.gocom.activity.address_books.MomentOrganizationAddressBookActivity;
import com.garbenor.gocom.activity.message_center.GroupChatActivity;
import com.garbenor.gocom.activity.message_center.GroupChatInfoActivity;
import com.garbenor.gocom.activity.message_center.GroupFileListActivity;
import com.garbenor.gocom.activity.personal_center.PersonalInformationActivity;
import com.garbenor.gocom.activity.personal_center.woking_moment.MomentActivity;
import com.garbenor.gocom.activity.personal_center.woking_moment.MomentIssueActivity;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.utils.FileUtils;
import com.garbenor.view.sendmorephoto.PhotoSelectorActivity;
import com.gocom.zhixuntong.R;

import org.jivesoftware.smack.util.CipherUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import host.AppWalk;
import standin.StandInServers;

/**
 * Files, photos, location and QR codes as a user reaches them, against the stand-in servers. The
 * system's screens the app asks for (camera, gallery) are played by the test: it puts the picture
 * where the app asked and hands the result back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp", shadows = AppWalk.NoSdkSandbox.class)
public class FilesJobsTest {

	/**
	 * Captured before startServers replaces the static key, so stopServers can restore it.
	 */
	private final String savedKey = CipherUtils.publicRSA;
	private StandInServers servers;
	private AppWalk walk;
	/**
	 * Set only by login. page() reads it, so page() works only after login.
	 */
	private MainActivity main;

	@Before
	public void startServers() throws Exception {
		servers = StandInServers.startForTest();
		CipherUtils.publicRSA = servers.publicKey();
		walk = new AppWalk(new AppWalk.Screens() {
			@Override
			public void reached(String name, Activity activity) {
			}
		});
	}

	@After
	public void stopServers() {
		walk.stop();
		servers.stop();
		CipherUtils.publicRSA = savedKey;
	}

	/** The scan entry of the main screen reads a group card's code from a picture and opens it with the session token. */
	@Test
	public void scanAQrCodeFromTheMainScreen() throws Exception {
		login();
		// The card address carries this run's HTTP port, so its QR picture is made at run time.
		String card = "http://127.0.0.1:" + servers.httpPort() + "/qrcode/groups/card?guid=grp-project";
		// titleRight clicks the last child of the title bar, here the scan entry.
		titleRight(page(R.id.viewTitleContainer));
		CaptureActivity capture = walk.next(CaptureActivity.class).get();
		pickQrPicture(walk, capture, card);
		NewNetAppWebViewActivity web = walk.next(NewNetAppWebViewActivity.class).get();
		// The web view loads the decoded address with "&token=" and the current HTTP token
		// appended. It uses "&" because the card already has a query.
		assertEquals(card + "&token=" + GoComConnection.getHttpToken(),
				shadowOf((WebView) web.findViewById(R.id.netAppWebView)).getLastLoadedUrl());
	}

	/** Photos picked from the albums go on a moment; the moment is published with them uploaded. */
	@Test
	public void pickPhotosForAMoment() throws Exception {
		File photo = picture("team.png", 0xff2e7d32);
		// Registers Gallery as the media store before the issue screen asks for albums.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		Gallery.photos = new String[] { photo.getPath() };
		MomentIssueActivity issue = openMomentIssue();
		pickTheOnlyPhoto(issue);
		((EditText) issue.findViewById(R.id.issueed)).setText("Our team day");
		// Picks the top department as the range before the title's right button publishes.
		chooseRange(issue);
		titleRight(issue.findViewById(R.id.viewTitleContainer));
		final String[] published = new String[1];
		// Publishing runs in the background, so the test polls the server's blog lookup for id 1
		// until the text shows up.
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				published[0] = get("/WorkShare/service/Blog/getMsgInfoById?code=" + URLEncoder.encode("{\"id\":1}", "UTF-8"));
				return published[0].contains("Our team day");
			}
		});
		// The first image of the first blog names the uploaded file. It must end with the picked
		// file's name and be served, non-empty, under /blogpics/.
		String image = new JSONObject(published[0]).getJSONArray("blogs").getJSONObject(0).getJSONArray("images").getString(0);
		assertTrue(image, image.endsWith("team.png") && getBytes("/blogpics/" + image).length > 0);
	}

	/** The user leaves the photo picker while the phone still lists its albums, then picks the photo anew. */
	@Test
	public void leaveThePhotoPickerBeforeItsAlbumsCome() throws Exception {
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		Gallery.photos = new String[] { picture("team.png", 0xff2e7d32).getPath() };
		MomentIssueActivity issue = openMomentIssue();
		// A closed latch makes Gallery.query block, so the selector is left while its album query
		// is still pending.
		Gallery.answering = new CountDownLatch(1);
		try {
			issue.findViewById(R.id.btnAddPhoto).performClick();
			// Item 1 of the add-photo dialog opens the photo selector. Item 0, used by the camera
			// tests, opens the camera.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			final PhotoSelectorActivity left = walk.next(PhotoSelectorActivity.class).get();
			left.findViewById(R.id.bv_back_lh).performClick();
			walk.await(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return left.isDestroyed();
				}
			});
		} finally {
			// Released in finally, so the blocked query ends even if the wait fails. The count is
			// then 0, so the second pick's query answers at once.
			Gallery.answering.countDown();
		}
		// Picking again afterwards shows that the left selector's pending query does not stop a
		// new one.
		pickTheOnlyPhoto(issue);
	}

	/** The camera (played here) takes a photo into the path given; it comes back to the moment being written. */
	@Test
	public void takeAPhotoForAMoment() throws Exception {
		MomentIssueActivity issue = openMomentIssue();
		issue.findViewById(R.id.btnAddPhoto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		PhotoInterfaceActivity camera = walk.next(PhotoInterfaceActivity.class).get();
		Intent capture = walk.nextSystem(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera screen passes the target path as the "filePath" extra. The test writes the
		// picture there as a camera would.
		File target = new File(camera.getIntent().getStringExtra("filePath"));
		Files.copy(picture("shot.png", 0xffc62828).toPath(), target.toPath());
		// The result carries no data, so the photo can come back only through the file at the
		// given path.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		awaitThumbnails(issue, 1);
	}

	/** The camera closed without a photo: the moment being written stays open. */
	@Test
	public void cancelTheCameraForAMoment() throws Exception {
		MomentIssueActivity issue = openMomentIssue();
		issue.findViewById(R.id.btnAddPhoto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		final PhotoInterfaceActivity camera = walk.next(PhotoInterfaceActivity.class).get();
		// A cancelled result with no file written at the path.
		shadowOf(camera).receiveResult(walk.nextSystem(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_CANCELED, null);
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return camera.isDestroyed();
			}
		});
		// The camera screen finishes itself, and the issue screen stays open.
		assertFalse(issue.isFinishing());
	}

	/** A moment's photo opens in the viewer, which saves it to the phone's album. */
	@Test
	public void viewAndSaveAMomentPhoto() throws Exception {
		byte[] png = Files.readAllBytes(picture("lake.png", 0xff1565c0).toPath());
		// Bob's photo and moment are posted straight to the file server before login, so the
		// moment list already holds them.
		post("/upblogpics.php?filename=lake.png", png, "application/octet-stream");
		// The form body URL-encodes the JSON code parameter. msgimages names the uploaded
		// lake.png, and deptids gives the moment's range.
		post("/WorkShare/service/Blog/publishBlog", ("code=" + URLEncoder.encode("{\"userid\":\"bob@example\",\"msgcontent\":\"At the lake\","
				+ "\"type\":1,\"uuid\":\"u9\",\"msgimages\":[\"lake.png\"],\"deptids\":[{\"id\":\"dept-dev\"}]}", "UTF-8")).getBytes(StandardCharsets.UTF_8),
				"application/x-www-form-urlencoded");
		login();
		walk.tab("mine", R.id.main_tab_mine, "Alice");
		page(R.id.mine_moment).performClick();
		MomentActivity moments = walk.next(MomentActivity.class).get();
		MomentsAndAppsJobsTest.until(walk, moments, "At the lake");
		GridView photos = (GridView) MomentsAndAppsJobsTest.row(moments, "At the lake").findViewById(R.id.gridViewMomentsPhoto);
		// Clicking grid position 0 opens the moment's first photo in the viewer.
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		ShowChatPhotosActivity viewer = walk.next(ShowChatPhotosActivity.class).get();
		viewer.findViewById(R.id.menu_image).performClick();
		viewer.findViewById(R.id.save_btn).performClick();
		final File album = new File(FileUtils.getGoComAlbumSDCardPath());
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				File[] saved = album.listFiles();
				// The save counts as done once the album holds exactly one file with the uploaded
				// PNG's length.
				return saved != null && saved.length == 1 && saved[0].length() == png.length;
			}
		});
	}

	/** A picture from the album, cropped, becomes the user's avatar on the file server (small and big). */
	@Test
	public void cropAPictureIntoMyAvatar() throws Exception {
		File photo = picture("me.png", 0xff6a1b9a);
		login();
		walk.tab("mine", R.id.main_tab_mine, "Alice");
		page(R.id.mine_info).performClick();
		PersonalInformationActivity info = walk.next(PersonalInformationActivity.class).get();
		info.findViewById(R.id.photo_relativelayout).performClick();
		// The dialog item is found by its localized text from choose_from_albums.
		MomentsAndAppsJobsTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), info.getString(R.string.choose_from_albums));
		Intent pick = walk.nextSystem(Intent.ACTION_PICK);
		// The picked picture comes back as a file Uri in the result's data.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		PictureBigClipActivity clip = walk.next(PictureBigClipActivity.class).get();
		clip.findViewById(R.id.ok).performClick();
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Both the small and the big avatar paths are polled until they answer with HTTP
				// 200.
				return exists("/userpic/alice@example.head") && exists("/userbigpic/alice@example.head");
			}
		});
	}

	/** The group's settings show its QR card (picture and validity) from the QR server; the card can be saved. */
	@Test
	public void showAndSaveTheGroupQrCode() throws Exception {
		GroupChatActivity chat = openGroupChat();
		// Opens the title menu item with this text, which groupMenu finds in the latest popup
		// window.
		groupMenu(chat, "群设置");
		GroupChatInfoActivity settings = walk.next(GroupChatInfoActivity.class).get();
		settings.findViewById(R.id.qrcode_lay).performClick();
		final QrCodeActivity card = walk.next(QrCodeActivity.class).get();
		// Waiting for the text "7" makes sure the card's data from the QR server has arrived
		// before saving.
		MomentsAndAppsJobsTest.until(walk, card, "7");
		card.findViewById(R.id.save_image_tv).performClick();
		// The saved file's name joins the group's name and id under a folder named after the app.
		File saved = new File(Environment.getExternalStorageDirectory(), AppUtils.getAppName(card) + "/QR_Project team_grp-project.png");
		assertTrue(saved.getPath(), saved.length() > 0);
	}

	/**
	 * Bob shares a picture in the group; its file list offers it, downloads it and shows it in the
	 * photo viewer, which recognises the QR code in it and opens its address with the session token.
	 */
	@Test
	public void downloadAGroupFileAndRecogniseItsQrCode() throws Exception {
		String link = "http://127.0.0.1:" + servers.httpPort() + "/apps/calendar";
		File qr = qrPicture(link);
		// The QR picture is uploaded as the group file before bob's message announces it.
		post("/upgroupfile.php?filename=board.png", Files.readAllBytes(qr.toPath()), "application/octet-stream");
		// otherDevice signs bob in as a pc client and sends a group file message. Its filesize is
		// the picture's real length.
		servers.otherDevice("pc", "bob", "bob123", "<message type=\"grp\" guid=\"grp-project\" msgtype=\"file\" content=\"board.png\">"
				+ "<file filename=\"board.png\" filetag=\"board.png\" filesize=\"" + qr.length() + "\"/></message>");
		GroupChatActivity chat = openGroupChat();
		groupMenu(chat, "群文件");
		final GroupFileListActivity files = walk.next(GroupFileListActivity.class).get();
		MomentsAndAppsJobsTest.until(walk, files, "board.png");
		// The first click on the row's download area downloads the file. The second, made once the
		// row shows "查看", opens it in the viewer.
		fileRow(files, "board.png").findViewById(R.id.ll_download).performClick();
		MomentsAndAppsJobsTest.until(walk, files, "查看");
		fileRow(files, "board.png").findViewById(R.id.ll_download).performClick();
		final ShowChatPhotosActivity viewer = walk.next(ShowChatPhotosActivity.class).get();
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Loading is over when the progress bar is gone, whether the picture loaded or
				// failed.
				return viewer.findViewById(R.id.pb_loading_vpp).getVisibility() == View.GONE;
			}
		});
		// the picture shows: a failed load offers the retry button instead
		assertEquals(View.GONE, viewer.findViewById(R.id.refresh_photo).getVisibility());
		viewer.findViewById(R.id.menu_image).performClick();
		// The QR button being visible shows that a code was found in the downloaded picture.
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.qrcode_btn).getVisibility());
		viewer.findViewById(R.id.qrcode_btn).performClick();
		NewNetAppWebViewActivity web = walk.next(NewNetAppWebViewActivity.class).get();
		// The link has no query, so "?token=" starts one here.
		assertEquals(link + "?token=" + GoComConnection.getHttpToken(),
				shadowOf((WebView) web.findViewById(R.id.netAppWebView)).getLastLoadedUrl());
	}

	/** Bob's file in the group, tapped: its screen downloads it, showing its progress, then opens it with an app of the phone. */
	@Test
	public void downloadAndOpenAFileOfAChat() throws Exception {
		// big enough that the download reports its progress on the way
		byte[] data = new String(new char[3000]).replace("\0", "minutes of the meeting\n").getBytes(StandardCharsets.UTF_8);
		// The body is 3000 copies of a 23-byte line, 69,000 bytes, posted as the group file.
		post("/upgroupfile.php?filename=minutes.txt", data, "application/octet-stream");
		servers.otherDevice("pc", "bob", "bob123", "<message type=\"grp\" guid=\"grp-project\" msgtype=\"file\" content=\"minutes.txt\">"
				+ "<file filename=\"minutes.txt\" filetag=\"minutes.txt\" filesize=\"" + data.length + "\"/></message>");
		GroupChatActivity chat = openGroupChat();
		MomentsAndAppsJobsTest.until(walk, chat, "minutes.txt");
		ListView messages = (ListView) chat.findViewById(R.id.lv);
		// Clicks the content of every visible row that shows the file name, which opens its detail
		// screen.
		for (int i = 0; i < messages.getChildCount(); i++) {
			if (AppWalk.shows(messages.getChildAt(i), "minutes.txt")) {
				messages.getChildAt(i).findViewById(R.id.viewContent).performClick();
			}
		}
		final FileDetailActivity detail = walk.next(FileDetailActivity.class).get();
		detail.findViewById(R.id.download_ib).performClick();
		// The button's text turns to open_file once the download is done. The file at nowpath must
		// then equal the posted bytes.
		MomentsAndAppsJobsTest.until(walk, detail, detail.getString(R.string.open_file));
		assertTrue(Arrays.equals(data, Files.readAllBytes(new File(detail.nowpath).toPath())));
		detail.findViewById(R.id.download_ib).performClick();
		// The second click hands the file to the system with ACTION_VIEW and the type text/plain.
		assertEquals("text/plain", walk.nextSystem(Intent.ACTION_VIEW).getType());
	}

	// ------------------------------------------------------------------ helpers

	private static View fileRow(GroupFileListActivity files, String name) {
		// Only rows currently laid out are searched, so a row scrolled out of view is not found.
		ListView list = (ListView) files.findViewById(R.id.lv_grpfile);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppWalk.shows(list.getChildAt(i), name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + name);
	}

	/** Logs in and opens the group "Project team" from the recent chats. */
	GroupChatActivity openGroupChat() throws Exception {
		login();
		walk.tab("recent chats", R.id.main_tab_sessions, "Project team");
		ListView chats = (ListView) page(R.id.lv);
		// Every visible row showing the group is clicked by item position, which opens the group
		// chat.
		for (int i = 0; i < chats.getChildCount(); i++) {
			if (AppWalk.shows(chats.getChildAt(i), "Project team")) {
				chats.performItemClick(chats.getChildAt(i), i, 0);
			}
		}
		return walk.next(GroupChatActivity.class).get();
	}

	/** An item of the group chat's title menu. */
	static void groupMenu(GroupChatActivity chat, String item) {
		titleRight(chat.findViewById(R.id.viewTitleContainer));
		// The title menu is a popup window, taken as the application's latest one, and its item is
		// clicked by text.
		MomentsAndAppsJobsTest.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
	}

	/**
	 * Only a 200 counts. Other statuses, such as 404, give false, while a failed connection
	 * throws.
	 */
	private boolean exists(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + servers.httpPort() + path).openConnection();
		return c.getResponseCode() == 200;
	}

	/** A request to the file server as another user's client sends it. */
	private void post(String path, byte[] body, String type) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + servers.httpPort() + path).openConnection();
		// setDoOutput turns the connection's default GET into a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		// A non-200 answer fails the test at once.
		assertEquals(200, c.getResponseCode());
	}

	/** The media store of the phone, played here: the images it lists (one album). */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so tests can set it before the provider instance that the system creates is
		 * queried.
		 */
		public static String[] photos = new String[0];
		/** Open while the phone answers at once; a test closes it to keep the phone listing its pictures. */
		public static CountDownLatch answering = new CountDownLatch(0);

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			try {
				// Blocks while a test holds the latch closed. With the default count of 0 it
				// returns at once.
				answering.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			// Rows follow the caller's projection. The DATA column gets the photo's path and every
			// other column the value "Camera", so all photos fall in one album.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String photo : photos) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? photo : "Camera";
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every item is reported as a PNG, matching what picture writes.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A small picture of one colour, as a PNG file where the phone keeps its pictures. */
	private static File picture(String name, int color) throws Exception {
		// A 64 by 48 bitmap filled with one ARGB colour. PNG is lossless, so the quality of 100
		// does not change the output.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// A file of the same name is overwritten, so each call's picture replaces the last.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Logs in and opens the moment issue screen from the work circle of the "mine" tab. */
	private MomentIssueActivity openMomentIssue() throws Exception {
		login();
		walk.tab("mine", R.id.main_tab_mine, "Alice");
		page(R.id.mine_moment).performClick();
		Activity moments = walk.next(MomentActivity.class).get();
		// The work circle's title action opens the issue screen.
		titleRight(moments.findViewById(R.id.viewTitleContainer));
		return walk.next(MomentIssueActivity.class).get();
	}

	/** The issue screen's range: the top department. */
	private void chooseRange(MomentIssueActivity issue) throws Exception {
		issue.findViewById(R.id.tv_range).performClick();
		MomentOrganizationAddressBookActivity range = walk.next(MomentOrganizationAddressBookActivity.class).get();
		MomentsAndAppsJobsTest.until(walk, range, "Example Co");
		ListView departs = (ListView) range.findViewById(R.id.lv);
		// getView at position 0 builds the top department's row, and its check box is clicked.
		departs.getAdapter().getView(0, null, departs).findViewById(R.id.cb).performClick();
		// The issue screen shows the department name once the range comes back.
		MomentsAndAppsJobsTest.until(walk, issue, "Example Co");
	}

	/** The user adds the one photo of the phone's albums to the moment being written. */
	private void pickTheOnlyPhoto(MomentIssueActivity issue) throws Exception {
		issue.findViewById(R.id.btnAddPhoto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		final PhotoSelectorActivity selector = walk.next(PhotoSelectorActivity.class).get();
		final GridView grid = (GridView) selector.findViewById(R.id.gv_photos_ar);
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Exactly one cell means Gallery's single photo has been listed.
				return grid.getChildCount() == 1;
			}
		});
		grid.getChildAt(0).findViewById(R.id.cb_photo_lpsi).performClick();
		// Confirms the selection, which returns to the issue screen.
		selector.findViewById(R.id.btn_right_lh).performClick();
		awaitThumbnails(issue, 1);
	}

	private void awaitThumbnails(final MomentIssueActivity issue, final int count) throws Exception {
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				GridView photos = (GridView) issue.findViewById(R.id.photoGridView);
				// At least count items in the thumbnail grid's adapter means the photos arrived.
				// The adapter is checked for null because it may not be set yet.
				return photos.getAdapter() != null && photos.getAdapter().getCount() >= count;
			}
		});
	}

	private String get(String path) throws Exception {
		return new String(getBytes(path), StandardCharsets.UTF_8);
	}

	private byte[] getBytes(String path) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + servers.httpPort() + path).openStream()) {
			return in.readAllBytes();
		}
	}


	private void login() throws Exception {
		walk.launch();
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		// main is kept for page() and for tests that search the main screen.
		main = walk.login("alice", "alice123");
	}

	/** A view of the main screen's current tab page (the page's window is a root of its own). */
	private View page(int id) {
		// Looks inside the first child of main_container, the current tab page, rather than
		// searching from main.
		return ((ViewGroup) main.findViewById(R.id.main_container)).getChildAt(0).findViewById(id);
	}

	private static void titleRight(View title) {
		ViewGroup t = (ViewGroup) title;
		// The title bar's right-hand action is taken to be its last child.
		t.getChildAt(t.getChildCount() - 1).performClick();
	}

	/**
	 * On the scan screen the user picks a picture from the album; the gallery (played here) hands
	 * back a picture of a QR code holding the text.
	 */
	static void pickQrPicture(AppWalk walk, CaptureActivity capture, String text) throws Exception {
		titleRight(capture.findViewById(R.id.viewTitleContainer));
		// The album pick the scan screen starts, answered with the QR picture's file Uri.
		Intent pick = walk.nextSystem(Intent.ACTION_PICK);
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qrPicture(text))));
	}

	/**
	 * A picture of a QR code holding the text, as a PNG file. ZXing's detector misses about one
	 * clean code in twenty, which one hanging on the text (here on the server's port): the code is
	 * that of the first error correction level it finds.
	 */
	static File qrPicture(String text) throws Exception {
		// 300 by 300 pixels in rows: index i is column i % 300 and row i / 300, so i = 301 is
		// column 1 of row 1.
		int[] pixels = new int[300 * 300];
		// Levels are tried in the order of ErrorCorrectionLevel.values(), and the first code the
		// reader decodes is kept.
		for (ErrorCorrectionLevel level : ErrorCorrectionLevel.values()) {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
					Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, level));
			for (int i = 0; i < pixels.length; i++) {
				// Opaque black for a set module, opaque white otherwise.
				pixels[i] = matrix.get(i % 300, i / 300) ? 0xff000000 : 0xffffffff;
			}
			try {
				new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels))));
				break;
			} catch (ReaderException missed) {
				// the next level
			}
		}
		// If no level decodes, pixels still hold the last level's code and that picture is
		// written.
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, 300, 0, 0, 300, 300);
		// Always qr.png, so a later call replaces the earlier picture.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "qr.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
