/*
 * Robolectric tests for the fullscreen movie path. playMovie asks the SDK activity to start
 * MoviePlayerActivity. The helper play() picks up that intent, builds the activity from it and
 * idles the main looper so the player is prepared and started. Context files are opened by file
 * descriptor, which the shadow maps to the source "descriptor", while remote URLs are set as a
 * Uri. The tests check the start position, the position kept across recreation, and finishing on
 * completion, Back or a missing file.
 */
package com.ixtanix.android.vdarsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** Fullscreen movie: PlatformHelper.playMovie starts MoviePlayerActivity, which plays through MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class MoviePlayerTest {

	/**
	 * Every MediaPlayer created, in order; the create listener stores the player itself so
	 * getCurrentPosition can be called on it.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private File contextDir;

	@Before
	public void setUp() throws Exception {
		// The SDK outlives a test; each test hands it its own activity.
		SdkTestSupport.startSDK().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		contextDir = new File(VDARSDKController.getAndroidActivity().getFilesDir(), "vdar/ctx1");
		contextDir.mkdirs();
		Files.write(new File(contextDir, "movie.mp4").toPath(), new byte[] { 1, 2, 3 });
		// A player given a file descriptor sees the source "descriptor".
		DataSource.setFileDescriptorTransform((fd, offset) -> "descriptor");
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
	}

	private ActivityController<MoviePlayerActivity> play(String url, double startTime) {
		PlatformHelper.playMovie(url, contextDir.getAbsolutePath(), false, startTime);
		// Runs whatever playMovie posted, so the start of the movie activity is recorded before it
		// is read back.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf((Activity) VDARSDKController.getAndroidActivity()).getNextStartedActivity();
		// Robolectric does not launch the started activity, so it is built from the recorded
		// intent; setup runs it through create, start and resume.
		ActivityController<MoviePlayerActivity> movie = Robolectric.buildActivity(MoviePlayerActivity.class, intent).setup();
		// Lets the player's preparation and start, posted by the activity, run before the test
		// looks at the player.
		shadowOf(Looper.getMainLooper()).idle();
		return movie;
	}

	private MediaPlayer player() {
		// Recreating the activity makes a new player, so the newest one is the current one.
		return players.get(players.size() - 1);
	}

	@Test
	public void contextFilePlaysFromDescriptorAtStartTimeKeepsPositionAndFinishesOnCompletion() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("descriptor"), new MediaInfo(60000, 0));
		ActivityController<MoviePlayerActivity> movie = play("movie.mp4", 2.5);
		assertEquals(State.STARTED, shadowOf(player()).getState());
		// A start time of 2.5 s is applied as a seek to 2500 ms.
		assertEquals(2500, player().getCurrentPosition());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		movie.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.STARTED, shadowOf(player()).getState());
		// 2500 ms + 1000 ms of looper time = 3500 ms: the new player resumes where the old one
		// stopped.
		assertEquals(3500, player().getCurrentPosition());

		shadowOf(player()).invokeCompletionListener();
		assertTrue(movie.get().isFinishing());
	}

	@Test
	public void contextFileWithASpaceInItsNamePlays() throws Exception {
		// A name with a space must still resolve to the file in the context directory.
		Files.write(new File(contextDir, "short movie.mp4").toPath(), new byte[] { 1, 2, 3 });
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("descriptor"), new MediaInfo(60000, 0));
		play("short movie.mp4", 0);
		assertEquals(State.STARTED, shadowOf(player()).getState());
	}

	@Test
	public void remoteUrlPlaysByUriAndBackStopsAndFinishes() {
		String url = "http://service.example/movies/trailer.mp4";
		// The MediaInfo is keyed by the URL itself, since a remote movie is not opened through a
		// descriptor.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(60000, 0));
		ActivityController<MoviePlayerActivity> movie = play(url, 0);
		assertEquals(Uri.parse(url), shadowOf(player()).getSourceUri());
		assertEquals(State.STARTED, shadowOf(player()).getState());

		movie.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(movie.get().isFinishing());
		// Back both finishes the activity and releases the player (END).
		assertEquals(State.END, shadowOf(player()).getState());
	}

	@Test
	public void missingFileShowsErrorDialogWhoseButtonFinishes() {
		ActivityController<MoviePlayerActivity> movie = play("missing.mp4", 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The missing file is detected before any player is created.
		assertTrue(players.isEmpty());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(movie.get().isFinishing());
	}
}
