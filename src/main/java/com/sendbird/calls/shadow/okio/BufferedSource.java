/*
 * Declares the read side of a buffered byte stream: a Source that is also a NIO
 * ReadableByteChannel and adds typed number reads, text reads, byte searches, range comparisons
 * and skipping. Buffer is exposed through getBuffer and buffer, and peek and inputStream give
 * other views over the same stream. Methods that declare EOFException report a stream that ends
 * before the requested bytes through that checked exception.
 */
package com.sendbird.calls.shadow.okio;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface BufferedSource extends Source, ReadableByteChannel {
    Buffer getBuffer();

    Buffer buffer();

    boolean exhausted();

    /**
     * Throwing counterpart of request: where request reports through its boolean, require signals
     * a shortfall with EOFException.
     */
    void require(long byteCount) throws EOFException;

    boolean request(long byteCount);

    byte readByte() throws EOFException;

    short readShort() throws EOFException;

    short readShortLe() throws EOFException;

    int readInt() throws EOFException;

    int readIntLe() throws EOFException;

    long readLong() throws EOFException;

    long readLongLe() throws EOFException;

    long readDecimalLong() throws EOFException;

    long readHexadecimalUnsignedLong() throws EOFException;

    void skip(long byteCount);

    ByteString readByteString();

    ByteString readByteString(long byteCount) throws EOFException;

    int select(Options options);

    byte[] readByteArray();

    byte[] readByteArray(long byteCount) throws EOFException;

    int read(byte[] sink);

    /**
     * Unlike read(byte[]), which returns a count, this variant returns nothing and declares
     * EOFException.
     */
    void readFully(byte[] sink) throws EOFException;

    int read(byte[] sink, int offset, int byteCount);

    void readFully(Buffer sink, long byteCount) throws EOFException;

    long readAll(Sink sink);

    String readUtf8();

    String readUtf8(long byteCount) throws EOFException;

    String readUtf8Line() throws EOFException;

    String readUtf8LineStrict();

    String readUtf8LineStrict(long limit);

    int readUtf8CodePoint() throws EOFException;

    String readString(Charset charset);

    String readString(long byteCount, Charset charset) throws EOFException;

    long indexOf(byte b);

    long indexOf(byte b, long fromIndex);

    long indexOf(byte b, long fromIndex, long toIndex);

    long indexOf(ByteString bytes);

    long indexOf(ByteString bytes, long fromIndex);

    long indexOfElement(ByteString targetBytes);

    long indexOfElement(ByteString targetBytes, long fromIndex);

    boolean rangeEquals(long offset, ByteString bytes);

    boolean rangeEquals(long offset, ByteString bytes, int bytesOffset, int byteCount);

    /**
     * Returns a new source that reads ahead in this source without consuming its data.
     */
    BufferedSource peek();

    /**
     * Exposes this source through the standard java.io stream API.
     */
    InputStream inputStream();
}
