/*
 * Robolectric tests that drive the SDK's video, audio, speech-synthesis and speech-recognition
 * annotations the way the engine does. Each test creates an engine-side node through the JNI
 * shadow and wraps it in an annotation. It then calls init, play, pause and stop, and fires the
 * media shadows' listeners by hand. The engine calls recorded on the node are then checked in
 * order. setUp gives every test a fresh activity, a three-byte clip in the context directory, and
 * a create listener that collects every MediaPlayer shadow. A test can therefore reach the player
 * an annotation made without any accessor on the annotation.
 */
package com.ixtanix.android.vdarsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.ixtanix.android.vdarsdk.jni.SceneNode;
import com.ixtanix.android.vdarsdk.jni.VDARAudioAnnotationInternal;
import com.ixtanix.android.vdarsdk.jni.VDARSpeechRecAnnotationInternal;
import com.ixtanix.android.vdarsdk.jni.VDARSpeechSynthAnnotationInternal;
import com.ixtanix.android.vdarsdk.jni.VDARVideoAnnotationInternal;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import stubs.engine.ShadowVDARSDKEngineJNI;

/** Video, audio, speech-synthesis and speech-recognition annotations, driven as the engine drives them. */
@RunWith(RobolectricTestRunner.class)
public class MediaAnnotationsTest {

	/**
	 * Filled by the create listener in creation order: index 0 is the first player an annotation
	 * made, index 1 the one made by a later init.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	/**
	 * Absolute path of vdar/ctx1 under the activity's files dir; annotations resolve "clip.mp4"
	 * against it.
	 */
	private String contextDir;

	@Before
	public void setUp() throws Exception {
		// The SDK outlives a test; each test hands it its own activity.
		SdkTestSupport.startSDK().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		File dir = new File(VDARSDKController.getAndroidActivity().getFilesDir(), "vdar/ctx1");
		dir.mkdirs();
		// The shadow player never decodes media, so three bytes are enough; the file only has to
		// exist.
		Files.write(new File(dir, "clip.mp4").toPath(), new byte[] { 1, 2, 3 });
		contextDir = dir.getAbsolutePath();
		// Any player given a file descriptor reports the source "descriptor", so the single
		// MediaInfo below covers the clip however the annotation opens it.
		DataSource.setFileDescriptorTransform((fd, offset) -> "descriptor");
		// 5000 ms of media with a preparation delay of 0 ms, so preparation finishes as soon as
		// the player's looper runs.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("descriptor"), new MediaInfo(5000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
	}

	/**
	 * Builds an engine node of the given type through the JNI shadow for context "ctx1", passing
	 * the other arguments as they stand.
	 */
	private static <T extends SceneNode> T internal(Class<T> cls) {
		return ShadowVDARSDKEngineJNI.newAnnotationInternal(cls, "ctx1", 1, 1, 0, 0, 0, null, false);
	}

	/** Waits until the engine has received these calls, in order, and no others. */
	private static void awaitCalls(SceneNode internal, String... calls) {
		List<String> received = ShadowVDARSDKEngineJNI.node(internal).calls;
		// Returns once enough calls have arrived; the equality check that follows then fails both
		// on a wrong call and on an extra one already recorded.
		SdkTestSupport.waitFor(() -> received.size() >= calls.length);
		assertEquals(Arrays.asList(calls), received);
	}

	@Test
	public void videoAnnotationPlaysStopsAndReportsPreparedAndEnd() {
		VDARVideoAnnotationInternal internal = internal(VDARVideoAnnotationInternal.class);
		VDARVideoAnnotation video = new VDARVideoAnnotation(internal, "clip.mp4", contextDir, false);
		assertTrue(video.init());
		// init prepares asynchronously; the engine hears "prepared" only once the player is ready.
		awaitCalls(internal, "prepared");

		assertTrue(video.play());
		assertEquals(State.STARTED, players.get(0).getState());
		assertTrue(video.stop());
		// For video, stop pauses the player and keeps it; audio stop below releases it instead.
		assertEquals(State.PAUSED, players.get(0).getState());

		video.play();
		// Completion is reported to the engine as "stop", with no other call in between.
		players.get(0).invokeCompletionListener();
		awaitCalls(internal, "prepared", "stop");
	}

	@Test
	public void videoAnnotationClearedWhilePlayingResumesWhereItWasOnTheNextInit() {
		VDARVideoAnnotationInternal internal = internal(VDARVideoAnnotationInternal.class);
		VDARVideoAnnotation video = new VDARVideoAnnotation(internal, "clip.mp4", contextDir, false);
		video.init();
		awaitCalls(internal, "prepared");
		video.play();
		// Two seconds of main-looper time while started move the shadow player's position to 2000
		// ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// Dropping the engine instance while playing, then calling init again, makes a second
		// player (index 1) that starts from the saved position.
		video.clearJNIInstance();
		assertTrue(video.init());
		SdkTestSupport.waitFor(() -> players.size() == 2 && players.get(1).getState() == State.PREPARED);
		assertEquals(2000, players.get(1).getCurrentPositionRaw());
	}

	@Test
	public void audioAnnotationPlaysPausesStopsAndReportsPreparedAndCompletion() {
		VDARAudioAnnotationInternal internal = internal(VDARAudioAnnotationInternal.class);
		VDARAudioAnnotation audio = new VDARAudioAnnotation(internal, "clip.mp4", contextDir, false, 0);
		assertTrue(audio.init());
		awaitCalls(internal, "prepared");
		// The same player is reused for every play, pause and stop of this test.
		ShadowMediaPlayer player = players.get(0);

		audio.play();
		assertEquals(State.STARTED, player.getState());
		audio.pause();
		assertEquals(State.PAUSED, player.getState());
		audio.play();
		// The completion after the second play gives "stop", as for video.
		player.invokeCompletionListener();
		awaitCalls(internal, "prepared", "stop");

		audio.stop();
		// END means the player was released, unlike the PAUSED that a video stop leaves.
		assertEquals(State.END, player.getState());
	}

	@Test
	public void speechSynthesisSpeaksInTheAnnotationLocaleAndReportsDone() {
		// Declares fr-CA available in the TTS shadow so the annotation can set that locale.
		ShadowTextToSpeech.addLanguageAvailability(Locale.CANADA_FRENCH);
		VDARSpeechSynthAnnotationInternal internal = internal(VDARSpeechSynthAnnotationInternal.class);
		VDARSpeechSynthAnnotation speech = new VDARSpeechSynthAnnotation(internal, "Bonjour", "fr-CA", false);
		speech.init();
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The test finishes TTS initialisation itself; after SUCCESS the engine gets "prepared"
		// and the language is fr-CA, as the following checks show.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Locale.CANADA_FRENCH, tts.getCurrentLanguage());
		awaitCalls(internal, "prepared");

		speech.play();
		// Once the text is spoken, the engine gets "stop", which marks the utterance as done.
		assertEquals("Bonjour", tts.getLastSpokenText());
		awaitCalls(internal, "prepared", "stop");
	}

	@Test
	public void speechRecognitionReportsLevelAndTextAndStopsOnError() {
		VDARSpeechRecAnnotationInternal internal = internal(VDARSpeechRecAnnotationInternal.class);
		VDARSpeechRecAnnotation rec = new VDARSpeechRecAnnotation(internal, "fr-CA");
		rec.init();
		awaitCalls(internal, "prepared");

		assertTrue(rec.play());
		// The recognizer's start runs on the main thread, so the looper is idled before the
		// recognizer shadow is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		assertEquals("fr-CA", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		// The level is forwarded as "rmsChanged:4.5". Of the two results only the first,
		// "bonjour", reaches the engine, followed by "stop".
		recognizer.triggerOnRmsChanged(4.5f);
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("bonjour", "bon jour")));
		recognizer.triggerOnResults(results);
		awaitCalls(internal, "prepared", "rmsChanged:4.5", "recognizedText:bonjour", "stop");

		assertTrue(rec.play());
		shadowOf(Looper.getMainLooper()).idle();
		// An error ends listening with a second "stop", and the play at the end shows recognition
		// can start again afterwards.
		recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		awaitCalls(internal, "prepared", "rmsChanged:4.5", "recognizedText:bonjour", "stop", "stop");
		assertTrue(rec.play());
	}

	@Test
	public void speechRecognitionStoppedBeforeTheUIThreadStartsItDoesNotListen() throws Exception {
		VDARSpeechRecAnnotationInternal internal = internal(VDARSpeechRecAnnotationInternal.class);
		VDARSpeechRecAnnotation rec = new VDARSpeechRecAnnotation(internal, "fr-CA");
		rec.init();
		awaitCalls(internal, "prepared");

		// the engine plays and stops on its rendering thread, before the UI thread runs the play
		FutureTask<Boolean> playAndStop = new FutureTask<>(() -> rec.play() && rec.stop());
		// play and stop both run on the rendering thread and return true while the main looper has
		// not yet run the posted start.
		VDARSDKController.getInstance().runInRenderingThread(playAndStop);
		assertTrue(playAndStop.get(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		// No intent means startListening never reached the recognizer, because the stop came
		// first.
		assertNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
	}
}
