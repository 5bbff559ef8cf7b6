package org.webrtc;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for WebRTC's peer connection factory (see EglBase). Its peer connections report to
 * their observers on one signalling thread of the factory, as WebRTC's do.
 */
public class PeerConnectionFactory {
	private final ExecutorService signalingThread = Executors.newSingleThreadExecutor();

	public static class InitializationOptions {
		public static Builder builder(Context context) {
			return new Builder();
		}

		public static class Builder {
			public InitializationOptions createInitializationOptions() {
				return new InitializationOptions();
			}
		}
	}

	public static class Options {
	}

	public static class Builder {
		public Builder setOptions(Options options) {
			return this;
		}

		public Builder setVideoEncoderFactory(DefaultVideoEncoderFactory factory) {
			return this;
		}

		public Builder setVideoDecoderFactory(DefaultVideoDecoderFactory factory) {
			return this;
		}

		public PeerConnectionFactory createPeerConnectionFactory() {
			return new PeerConnectionFactory();
		}
	}

	/** WebRTC loads its native library here; this stand-in has none. */
	public static void initialize(InitializationOptions options) {
	}

	public static Builder builder() {
		return new Builder();
	}

	public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, MediaConstraints constraints,
			PeerConnection.Observer observer) {
		return new PeerConnection(signalingThread, observer);
	}

	public MediaStream createLocalMediaStream(String label) {
		return new MediaStream();
	}

	public AudioSource createAudioSource(MediaConstraints constraints) {
		return new AudioSource();
	}

	public AudioTrack createAudioTrack(String id, AudioSource source) {
		return new AudioTrack();
	}

	public VideoSource createVideoSource(boolean isScreencast) {
		return new VideoSource();
	}

	public VideoTrack createVideoTrack(String id, VideoSource source) {
		return new VideoTrack();
	}

	public void stopAecDump() {
	}

	public void dispose() {
		signalingThread.shutdown();
	}

	public static void stopInternalTracingCapture() {
	}

	public static void shutdownInternalTracer() {
	}
}
