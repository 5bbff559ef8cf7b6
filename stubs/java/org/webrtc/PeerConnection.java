package org.webrtc;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Stand-in for WebRTC's peer connection (see EglBase). No media and no network: an offer or answer
 * is an SDP text with one audio section and, when there is a local video track or the constraints
 * ask to receive video, one video section (the answer mirrors the offer's sections); setting a
 * description succeeds; once both sides' descriptions are set the connection reports CONNECTED and
 * adds the remote stream, with a track for each section of the remote description. No candidates
 * are gathered.
 */
public class PeerConnection {
	public static class IceServer {
		public IceServer(String uri) {
		}

		public IceServer(String uri, String username, String password) {
		}
	}

	public enum TcpCandidatePolicy {
		ENABLED
	}

	public enum BundlePolicy {
		MAXBUNDLE
	}

	public enum RtcpMuxPolicy {
		REQUIRE
	}

	public enum ContinualGatheringPolicy {
		GATHER_CONTINUALLY
	}

	public enum KeyType {
		ECDSA
	}

	public static class RTCConfiguration {
		public TcpCandidatePolicy tcpCandidatePolicy;
		public BundlePolicy bundlePolicy;
		public RtcpMuxPolicy rtcpMuxPolicy;
		public ContinualGatheringPolicy continualGatheringPolicy;
		public KeyType keyType;

		public RTCConfiguration(List<IceServer> iceServers) {
		}
	}

	/** Signalling states; this stand-in reports no signalling change. */
	public enum SignalingState {
	}

	public enum IceConnectionState {
		CONNECTED,
		DISCONNECTED,
		FAILED
	}

	/** ICE gathering states; this stand-in gathers nothing. */
	public enum IceGatheringState {
	}

	public interface Observer {
		void onSignalingChange(SignalingState newState);

		void onIceConnectionChange(IceConnectionState newState);

		void onIceConnectionReceivingChange(boolean receiving);

		void onIceGatheringChange(IceGatheringState newState);

		void onIceCandidate(IceCandidate candidate);

		void onIceCandidatesRemoved(IceCandidate[] candidates);

		void onAddStream(MediaStream stream);

		void onRemoveStream(MediaStream stream);

		void onDataChannel(DataChannel dataChannel);

		void onRenegotiationNeeded();

		void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
	}

	private static final String AUDIO_SECTION = "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=rtpmap:111 opus/48000/2\r\n";
	private static final String VIDEO_SECTION = "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=rtpmap:96 VP8/90000\r\n";

	private final ExecutorService signalingThread;
	private final Observer observer;
	private final MediaStream localStream = new MediaStream();
	private volatile SessionDescription localDescription;
	private volatile SessionDescription remoteDescription;
	private boolean connected;
	private volatile boolean disposed;

	PeerConnection(ExecutorService signalingThread, Observer observer) {
		this.signalingThread = signalingThread;
		this.observer = observer;
	}

	public boolean addStream(MediaStream stream) {
		localStream.audioTracks.addAll(stream.audioTracks);
		localStream.videoTracks.addAll(stream.videoTracks);
		return true;
	}

	public void createOffer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
		final boolean video = !localStream.videoTracks.isEmpty() || constraints.isTrue("OfferToReceiveVideo");
		run(new Runnable() {
			@Override
			public void run() {
				sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp(video)));
			}
		});
	}

	public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
		run(new Runnable() {
			@Override
			public void run() {
				SessionDescription offer = remoteDescription;
				if (offer == null) {
					sdpObserver.onCreateFailure("no remote offer");
				} else {
					sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
							sdp(offer.description.contains("m=video"))));
				}
			}
		});
	}

	private static String sdp(boolean video) {
		return "v=0\r\no=- " + System.nanoTime() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n" + AUDIO_SECTION
				+ (video ? VIDEO_SECTION : "");
	}

	public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
		run(new Runnable() {
			@Override
			public void run() {
				localDescription = sdp;
				sdpObserver.onSetSuccess();
				connectWhenDescribed();
			}
		});
	}

	public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
		run(new Runnable() {
			@Override
			public void run() {
				remoteDescription = sdp;
				sdpObserver.onSetSuccess();
				connectWhenDescribed();
			}
		});
	}

	private void connectWhenDescribed() {
		if (connected || localDescription == null || remoteDescription == null) {
			return;
		}
		connected = true;
		observer.onIceConnectionChange(IceConnectionState.CONNECTED);
		MediaStream remote = new MediaStream();
		if (remoteDescription.description.contains("m=audio")) {
			remote.addTrack(new AudioTrack());
		}
		if (remoteDescription.description.contains("m=video")) {
			remote.addTrack(new VideoTrack());
		}
		observer.onAddStream(remote);
	}

	public SessionDescription getLocalDescription() {
		return localDescription;
	}

	public SessionDescription getRemoteDescription() {
		return remoteDescription;
	}

	public boolean addIceCandidate(IceCandidate candidate) {
		return !disposed;
	}

	public boolean removeIceCandidates(IceCandidate[] candidates) {
		return !disposed;
	}

	public void dispose() {
		disposed = true;
	}

	private void run(final Runnable task) {
		signalingThread.execute(new Runnable() {
			@Override
			public void run() {
				if (!disposed) {
					task.run();
				}
			}
		});
	}
}
