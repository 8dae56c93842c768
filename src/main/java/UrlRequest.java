final class UrlRequest {

	// 0 waiting, 1 ready, 2 failed.
	volatile int status;
	/**
	 * requestUrl sets this before status, so a reader that sees status 1 also sees the stream.
	 */
	volatile Object stream;
}
