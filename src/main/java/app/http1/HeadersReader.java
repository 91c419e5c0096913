package app.http1;

import streams.BufferedSource;

import java.io.EOFException;

import t5.Intrinsics;
import t6.Headers;
import t6.HeadersBuilder;

/** Reads a stream of bytes into a series of header lines followed by an empty line. */
public final class HeadersReader {

	public final BufferedSource source;

	public long headerLimit;

	public HeadersReader(final BufferedSource source) {
		this.source = source;
		// Total budget of 262144 bytes (256 KiB) for all header lines in one read.
		headerLimit = 262144L;
	}

	/**
	 * Returns the headers.
	 *
	 * @throws EOFException if the stream ends before the headers end.
	 */
	public final Headers readHeaders() throws EOFException {
		final HeadersBuilder headers = new HeadersBuilder();
		while (true) {
			// Each line's length is charged against headerLimit, so the budget shrinks. For
			// example, two 100-character lines leave 261944.
			final String line = source.readUtf8LineStrict(headerLimit);
			headerLimit -= line.length();
			if (line.length() == 0) {
				break;
			}

			// The search starts at index 1, so a leading colon is never taken as the separator.
			final int index = line.indexOf(':', 1);
			if (index != -1) {
				final String substring = line.substring(0, index);
				Intrinsics.r(substring, "this as java.lang.String…ing(startIndex, endIndex)");
				final String substring2 = line.substring(index + 1);
				Intrinsics.r(substring2, "this as java.lang.String).substring(startIndex)");
				headers.addLenient(substring, substring2);
			} else if (line.charAt(0) == ':') {
				final String substring3 = line.substring(1);
				Intrinsics.r(substring3, "this as java.lang.String).substring(startIndex)");
				headers.addLenient("", substring3);
			} else {
				// A line with no colon becomes a value with an empty name.
				headers.addLenient("", line);
			}
		}
		return headers.build();
	}
}
