package com.selverel.libs.utils.streams;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** An InputStream whose skip() skips all the bytes asked for, unless the stream ends first. */
public class PerfectSkipStream extends FilterInputStream {

	public PerfectSkipStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n) {
			long step = in.skip(n - skipped);
			if (step == 0) {
				if (read() < 0)
					break;
				step = 1;
			}
			skipped += step;
		}
		return skipped;
	}
}
