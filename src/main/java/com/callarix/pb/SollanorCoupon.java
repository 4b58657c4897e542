/*
 * Declares six immutable protobuf-lite messages and two int-backed enums: a message with one
 * string code, one wrapping a single CouPonInfo, the six-field CouPonInfo record, a repeated list
 * of CouPonInfo, one with an int32 anchor, and one with an int64 coupon id. Each message has a
 * nested Builder that collects fields, and build() refuses to return a message whose required
 * fields are unset. Each message's static PARSER reads the wire format through a private stream
 * constructor that keeps unrecognized fields as raw bytes, so writeTo can emit them again.
 * Presence of each singular field is one bit in bitField0_, and getSerializedSize, writeTo,
 * buildPartial and mergeFrom all test that same bit. Serialized size and the initialization result
 * are memoized per message, which relies on a message's fields not changing once it has been built
 * or parsed.
 */
package com.callarix.pb;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SollanorCoupon {
	/**
	 * Private, so the outer class cannot be instantiated from outside and only groups the nested
	 * types.
	 */
	private SollanorCoupon() {
	}

	/**
	 * Does nothing, because none of the messages below declares extensions; the registry passed in
	 * is left unchanged.
	 */
	public static void registerAllExtensions(ExtensionRegistryLite registry) {
	}

	/**
	 * Read-only view shared by CSActivationCopon and its Builder, so code that only reads the code
	 * can accept either one.
	 */
	public interface CSActivationCoponOrBuilder extends
			MessageLiteOrBuilder {
		boolean hasCode();

		String getCode();

		ByteString getCodeBytes();
	}

	/**
	 * Message with one required string field, code, stored as field number 1 on the wire.
	 */
	public static final class CSActivationCopon extends
			GeneratedMessageLite implements CSActivationCoponOrBuilder {
		/**
		 * Shared empty instance, created with the constructor that skips field setup; its code_ is
		 * filled in later by the static block.
		 */
		private static final SollanorCoupon.CSActivationCopon defaultInstance = new SollanorCoupon.CSActivationCopon(true);
		/**
		 * Wire field number of code; the parser matches it as tag 10, and writeTo and
		 * getSerializedSize pass it as 1.
		 */
		public static final int CODE_FIELD_NUMBER = 1;
		/**
		 * Every static parse method ends here: the parser runs the private stream constructor, and
		 * AbstractParser adds the byte-array, ByteString and InputStream entry points and, for
		 * non-partial parses, the isInitialized check.
		 */
		public static Parser<CSActivationCopon> PARSER = new AbstractParser<CSActivationCopon>() {
			public SollanorCoupon.CSActivationCopon parsePartialFrom(
					CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return new SollanorCoupon.CSActivationCopon(input,
						extensionRegistry);
			}
		};
		private static final long serialVersionUID = 0L;
		/**
		 * Bit 0x1 records that code was explicitly set or read from the wire; without it an empty
		 * code and an absent code look the same.
		 */
		private int bitField0_;
		/**
		 * Holds either a String or a ByteString; getCode and getCodeBytes convert between them
		 * lazily and cache the result here.
		 */
		private Object code_;
		/**
		 * Tri-state cache for isInitialized: -1 means not yet checked, 0 means false and 1 means
		 * true.
		 */
		private byte memoizedIsInitialized;
		/**
		 * Cached result of getSerializedSize; -1 means it has not been computed yet.
		 */
		private int memoizedSerializedSize;
		/**
		 * Raw bytes of every field the parser did not recognise; they are counted in
		 * getSerializedSize and written back verbatim by writeTo.
		 */
		private final ByteString unknownFields;

		static {
			// Runs after defaultInstance is assigned, because Java runs static initializers in
			// source order, so the default's code_ is a non-null String.
			defaultInstance.initFields();
		}

		/**
		 * Used by Builder.buildPartial; it takes only the builder's unknown fields, and
		 * buildPartial then copies the field values and presence bits.
		 */
		private CSActivationCopon(
				GeneratedMessageLite.Builder builder) {
			super(builder);
			this.memoizedIsInitialized = -1;
			this.memoizedSerializedSize = -1;
			this.unknownFields = builder.getUnknownFields();
		}

		/**
		 * Used only for defaultInstance; the flag is ignored, and the fields stay unset until
		 * initFields runs from the static block.
		 */
		private CSActivationCopon(boolean noInit) {
			this.memoizedIsInitialized = -1;
			this.memoizedSerializedSize = -1;
			this.unknownFields = ByteString.EMPTY;
		}

		/**
		 * Parses one message from the stream, looping over tags until readTag returns 0 at end of
		 * input or an end-group tag stops parseUnknownField.
		 */
		private CSActivationCopon(
				CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			this.memoizedIsInitialized = -1;
			this.memoizedSerializedSize = -1;
			initFields();
			// Unrecognised fields are re-encoded into this in-memory buffer so they can be kept as
			// one ByteString.
			ByteString.Output unknownFieldsOutput = ByteString.newOutput();
			CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream
					.newInstance(unknownFieldsOutput);
			boolean done = false;
			try {
				int tag = 0;
				while (!done) {
					// readTag returns 0 once the input is exhausted, which the case 0 branch
					// treats as a normal end of message.
					tag = input.readTag();
					switch (tag) {
					// Any tag other than 10 is copied into the unknown-field buffer;
					// parseUnknownField returns false only for an end-group tag, which ends this
					// message.
					default:
						if (!parseUnknownField(input,
								unknownFieldsCodedOutput, extensionRegistry,
								tag))
							done = true;
						break;
					case 0:
						done = true;
						break;
					// Tag 10 is field 1 shifted left three bits plus wire type 2, which is
					// length-delimited; the bytes are stored raw, and UTF-8 decoding waits until
					// getCode is called.
					case 10:
						ByteString bs = input.readBytes();
						// If field 1 occurs more than once, each occurrence overwrites code_, so
						// the last one wins.
						this.bitField0_ |= 1;
						this.code_ = bs;
					}
				}
			} catch (InvalidProtocolBufferException e) {
				// Attaches this partly filled message to the exception so Builder.mergeFrom can
				// keep what was read before the failure.
				throw e.setUnfinishedMessage(this);
			} catch (IOException e) {
				// Any other I/O error is rethrown as InvalidProtocolBufferException with the same
				// partial message attached, so callers only see one exception type from parsing.
				throw new InvalidProtocolBufferException(
						e.getMessage())
						.setUnfinishedMessage(this);
			} finally {
				try {
					// Flushing pushes any buffered unknown-field bytes into unknownFieldsOutput
					// before the snapshot; a flush failure is ignored because the snapshot below
					// still runs.
					unknownFieldsCodedOutput.flush();
				} catch (IOException e) {
				} finally {
					// Assigned in a finally block so the final field gets a value on every path,
					// including when a parse exception is propagating.
					this.unknownFields = unknownFieldsOutput.toByteString();
				}
				// Lets the superclass freeze any extension data once parsing ends, whether it
				// succeeded or failed.
				makeExtensionsImmutable();
			}
		}

		/**
		 * The shared instance with no fields set; both Builder.mergeFrom overloads compare against
		 * it by identity to skip work.
		 */
		public static SollanorCoupon.CSActivationCopon getDefaultInstance() {
			return defaultInstance;
		}

		/**
		 * Starts a fresh builder with code unset.
		 */
		public static SollanorCoupon.CSActivationCopon.Builder newBuilder() {
			return SollanorCoupon.CSActivationCopon.Builder.create();
		}

		/**
		 * Copies every set field and the unknown fields of prototype into a new builder through
		 * mergeFrom.
		 */
		public static SollanorCoupon.CSActivationCopon.Builder newBuilder(
				SollanorCoupon.CSActivationCopon prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		/**
		 * Reads a varint length prefix and then exactly that many bytes, so several messages can
		 * share one stream; at a clean end of stream it returns null.
		 */
		public static SollanorCoupon.CSActivationCopon parseDelimitedFrom(
				InputStream input) throws IOException {
			return PARSER.parseDelimitedFrom(input);
		}

		public static SollanorCoupon.CSActivationCopon parseDelimitedFrom(
				InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseDelimitedFrom(input, extensionRegistry);
		}

		/**
		 * Fails with InvalidProtocolBufferException when the data is malformed or when code is
		 * absent, because the parser checks isInitialized.
		 */
		public static SollanorCoupon.CSActivationCopon parseFrom(
				ByteString data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static SollanorCoupon.CSActivationCopon parseFrom(
				ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data,
					extensionRegistry);
		}

		/**
		 * Reads until the stream ends, so the stream must hold exactly one message with no
		 * trailing data.
		 */
		public static SollanorCoupon.CSActivationCopon parseFrom(
				CodedInputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static SollanorCoupon.CSActivationCopon parseFrom(
				CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static SollanorCoupon.CSActivationCopon parseFrom(
				InputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static SollanorCoupon.CSActivationCopon parseFrom(
				InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static SollanorCoupon.CSActivationCopon parseFrom(
				byte[] data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static SollanorCoupon.CSActivationCopon parseFrom(
				byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data,
					extensionRegistry);
		}

		/**
		 * Returns the shared empty instance, whatever this message holds.
		 */
		public SollanorCoupon.CSActivationCopon getDefaultInstanceForType() {
			return defaultInstance;
		}

		/**
		 * When code_ is a ByteString it decodes it as UTF-8; the decoded String replaces the bytes
		 * only if they were valid UTF-8, so bytes that are not valid UTF-8 stay unchanged for
		 * writeTo while every call returns a fresh lossy decoding.
		 */
		public String getCode() {
			Object ref = this.code_;
			if (!(ref instanceof String)) {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8())
					this.code_ = s;
				ref = s;
			}
			return (String) ref;
		}

		/**
		 * When code_ is a String it encodes it once and caches the ByteString, so writeTo and
		 * getSerializedSize do not re-encode; a later getCode decodes again and swaps the String
		 * back in.
		 */
		public ByteString getCodeBytes() {
			Object ref = this.code_;
			if ((ref instanceof String)) {
				ref = ByteString.copyFromUtf8((String) ref);
				this.code_ = ref;
			}
			return (ByteString) ref;
		}

		public Parser<CSActivationCopon> getParserForType() {
			return PARSER;
		}

		/**
		 * For code "AB" the size is one tag byte, one length byte and two data bytes, so 4, plus
		 * the length of any unknown fields; the result is cached in memoizedSerializedSize.
		 */
		public int getSerializedSize() {
			int size = this.memoizedSerializedSize;
			if (size != -1)
				return size;
			size = 0;
			// Only a set field costs bytes; an unset code adds nothing even though code_ holds a
			// value.
			if ((0x1 & this.bitField0_) == 1)
				size += CodedOutputStream.computeBytesSize(1, getCodeBytes());
			size += this.unknownFields.size();
			this.memoizedSerializedSize = size;
			return size;
		}

		public boolean hasCode() {
			return (0x1 & this.bitField0_) == 1;
		}

		/**
		 * code is the only required field, so the answer depends on bit 0x1 alone; it is cached
		 * because the message cannot change afterwards.
		 */
		public final boolean isInitialized() {
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized == 1)
				return true;
			if (isInitialized == 0)
				return false;
			if (!hasCode()) {
				this.memoizedIsInitialized = 0;
				return false;
			}
			this.memoizedIsInitialized = 1;
			return true;
		}

		public SollanorCoupon.CSActivationCopon.Builder newBuilderForType() {
			return newBuilder();
		}

		/**
		 * Delegates to the superclass so Java serialization writes the superclass's replacement
		 * form instead of these fields.
		 */
		protected Object writeReplace() throws ObjectStreamException {
			return super.writeReplace();
		}

		/**
		 * Returns a builder already holding this message's fields and unknown fields, so callers
		 * can change a copy.
		 */
		public SollanorCoupon.CSActivationCopon.Builder toBuilder() {
			return newBuilder(this);
		}

		/**
		 * getSerializedSize is called first so the size is cached; then the set fields go out in
		 * field-number order and the unknown fields last.
		 */
		public void writeTo(CodedOutputStream output)
				throws IOException {
			getSerializedSize();
			if ((0x1 & this.bitField0_) == 1)
				output.writeBytes(1, getCodeBytes());
			output.writeRawBytes(this.unknownFields);
		}

		/**
		 * Only called on the default instance and at the start of the stream constructor, before
		 * any tag is read.
		 */
		private void initFields() {
			this.code_ = "";
		}

		/**
		 * Mutable counterpart of CSActivationCopon with its own bitField0_ and code_; build and
		 * buildPartial copy them into a new immutable message.
		 */
		public static final class Builder extends
				GeneratedMessageLite.Builder<SollanorCoupon.CSActivationCopon, SollanorCoupon.CSActivationCopon.Builder>
				implements CSActivationCoponOrBuilder {
			private int bitField0_;
			private Object code_;

			/**
			 * code_ starts as the same empty String the message default uses, with the presence
			 * bit clear.
			 */
			private Builder() {
				this.code_ = "";
				maybeForceBuilderInitialization();
			}

			/**
			 * Has no body; no field of this message needs a nested builder set up in advance.
			 */
			private void maybeForceBuilderInitialization() {
			}

			private static SollanorCoupon.CSActivationCopon.Builder create() {
				return new SollanorCoupon.CSActivationCopon.Builder();
			}

			/**
			 * The mask 0xFFFFFFFE clears only bit 0x1, which marks code as set, and code_ returns
			 * to its default.
			 */
			public SollanorCoupon.CSActivationCopon.Builder clear() {
				super.clear();
				this.code_ = "";
				this.bitField0_ = (0xFFFFFFFE & this.bitField0_);
				return this;
			}

			/**
			 * -2 in two's complement has every bit set except 0x1, so only the code presence bit
			 * is cleared; code_ is reset to the default's code value.
			 */
			public SollanorCoupon.CSActivationCopon.Builder clearCode() {
				this.bitField0_ &= -2;
				this.code_ = SollanorCoupon.CSActivationCopon.getDefaultInstance()
						.getCode();
				return this;
			}

			/**
			 * Copies through buildPartial, so the copy holds the same field values, presence bits
			 * and unknown fields even when required fields are missing.
			 */
			public SollanorCoupon.CSActivationCopon.Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public SollanorCoupon.CSActivationCopon getDefaultInstanceForType() {
				return SollanorCoupon.CSActivationCopon.getDefaultInstance();
			}

			/**
			 * Throws an UninitializedMessageException when code is unset; use buildPartial to get
			 * a message anyway.
			 */
			public SollanorCoupon.CSActivationCopon build() {
				SollanorCoupon.CSActivationCopon result = buildPartial();
				if (!result.isInitialized())
					throw newUninitializedMessageException(result);
				return result;
			}

			/**
			 * Copies the presence bit only when it is set and copies code_ in whichever form it
			 * holds, String or ByteString, without checking required fields.
			 */
			public SollanorCoupon.CSActivationCopon buildPartial() {
				SollanorCoupon.CSActivationCopon result = new SollanorCoupon.CSActivationCopon(this);
				int from_bitField0_ = this.bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 0x1) == 1)
					to_bitField0_ |= 1;
				result.code_ = this.code_;
				result.bitField0_ = to_bitField0_;
				return result;
			}

			/**
			 * Same lazy conversion as the message's getCode: bytes are decoded, and the String is
			 * cached only when the bytes are valid UTF-8.
			 */
			public String getCode() {
				Object ref = this.code_;
				if (!(ref instanceof String)) {
					ByteString bs = (ByteString) ref;
					ref = bs.toStringUtf8();
					if (bs.isValidUtf8())
						this.code_ = ref;
				}
				return (String) ref;
			}

			/**
			 * Encodes a String once and caches the ByteString, so buildPartial and later writes
			 * reuse the encoded form.
			 */
			public ByteString getCodeBytes() {
				Object ref = this.code_;
				if ((ref instanceof String)) {
					ref = ByteString.copyFromUtf8((String) ref);
					this.code_ = ref;
				}
				return (ByteString) ref;
			}

			public boolean hasCode() {
				return (0x1 & this.bitField0_) == 1;
			}

			/**
			 * Not memoized as in the message, because the builder can still change between calls.
			 */
			public final boolean isInitialized() {
				return hasCode();
			}

			/**
			 * Parses the stream into a separate message and merges it into this builder in the
			 * finally block, which runs after the successful return too; on a parse error the
			 * partly read message is merged before the exception is rethrown.
			 */
			public SollanorCoupon.CSActivationCopon.Builder mergeFrom(
					CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
				SollanorCoupon.CSActivationCopon parsedMessage = null;
				try {
					parsedMessage = SollanorCoupon.CSActivationCopon.PARSER
							.parsePartialFrom(input,
									extensionRegistry);
					return this;
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (SollanorCoupon.CSActivationCopon) e
							.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null)
						mergeFrom(parsedMessage);
				}
			}

			/**
			 * The identity check against the default skips work for an empty source; a set code in
			 * other overwrites this builder's code in its stored form, and unknown fields are
			 * appended after this builder's own.
			 */
			public SollanorCoupon.CSActivationCopon.Builder mergeFrom(
					SollanorCoupon.CSActivationCopon other) {
				if (other == SollanorCoupon.CSActivationCopon
						.getDefaultInstance())
					return this;
				if (other.hasCode()) {
					this.bitField0_ |= 1;
					this.code_ = other.code_;
				}
				setUnknownFields(getUnknownFields()
						.concat(other.unknownFields));
				return this;
			}

			/**
			 * Rejects null with NullPointerException before touching any state, so a failed call
			 * leaves the builder unchanged.
			 */
			public SollanorCoupon.CSActivationCopon.Builder setCode(
					String value) {
				if (value == null)
					throw new NullPointerException();
				this.bitField0_ |= 1;
				this.code_ = value;
				return this;
			}

			/**
			 * Stores the bytes exactly as given without checking UTF-8, so a later getCode may
			 * return a lossy decoding while writeTo sends the bytes unchanged.
			 */
			public SollanorCoupon.CSActivationCopon.Builder setCodeBytes(
					ByteString value) {
				if (value == null)
					throw new NullPointerException();
				this.bitField0_ |= 1;
				this.code_ = value;
				return this;
			}
		}
	}

	/**
	 * Read-only view shared by SCActivationCoponRet and its Builder, exposing the one nested
	 * coupon field.
	 */
	public interface SCActivationCoponRetOrBuilder extends
			MessageLiteOrBuilder {
		boolean hasCoupon();

		SollanorCoupon.CouPonInfo getCoupon();
	}

	/**
	 * Message with one required nested CouPonInfo under field number 1; it counts as initialized
	 * only when that coupon is present and has all six of its own required fields.
	 */
	public static final class SCActivationCoponRet extends
			GeneratedMessageLite implements
			SollanorCoupon.SCActivationCoponRetOrBuilder {
		/**
		 * Shared empty instance; the static block below sets its coupon to the CouPonInfo default
		 * so getCoupon never returns null here.
		 */
		private static final SollanorCoupon.SCActivationCoponRet defaultInstance = new SollanorCoupon.SCActivationCoponRet(true);
		public static final int COUPON_FIELD_NUMBER = 1;
		/**
		 * Builds messages through the private stream constructor below; the non-partial parse
		 * entry points also run isInitialized, which checks the nested coupon's fields too.
		 */
		public static Parser<SCActivationCoponRet> PARSER = new AbstractParser<SCActivationCoponRet>() {
			public SollanorCoupon.SCActivationCoponRet parsePartialFrom(
					CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return new SollanorCoupon.SCActivationCoponRet(input,
						extensionRegistry);
			}
		};
		private static final long serialVersionUID = 0L;
		private int bitField0_;
		/**
		 * Starts as CouPonInfo's default instance rather than null, so getCoupon is safe to call
		 * when the field is unset.
		 */
		private SollanorCoupon.CouPonInfo coupon_;
		private byte memoizedIsInitialized;
		private int memoizedSerializedSize;
		private final ByteString unknownFields;

		static {
			defaultInstance.initFields();
		}

		private SCActivationCoponRet(
				GeneratedMessageLite.Builder builder) {
			super(builder);
			this.memoizedIsInitialized = -1;
			this.memoizedSerializedSize = -1;
			this.unknownFields = builder.getUnknownFields();
		}

		private SCActivationCoponRet(boolean noInit) {
			this.memoizedIsInitialized = -1;
			this.memoizedSerializedSize = -1;
			this.unknownFields = ByteString.EMPTY;
		}

		private SCActivationCoponRet(
				CodedInputStream input, ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			this.memoizedIsInitialized = -1;
			this.memoizedSerializedSize = -1;
			// Sets coupon_ to the CouPonInfo default before any tag is read, so an input without
			// field 1 leaves a non-null coupon.
			initFields();
			ByteString.Output unknownFieldsOutput = ByteString.newOutput();
			CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream
					.newInstance(unknownFieldsOutput);
			boolean done = false;
			try {
				int tag = 0;
				while (!done) {
					tag = input.readTag();
					switch (tag) {
					default:
						if (!parseUnknownField(input,
								unknownFieldsCodedOutput, extensionRegistry,
								tag))
							done = true;
						break;
					case 0:
						done = true;
						break;
					// Tag 10 is field 1 with the length-delimited wire type, which is how a nested
					// message is framed.
					case 10:
						SollanorCoupon.CouPonInfo.Builder subBuilder = null;
						// If field 1 appeared earlier in the same input, the earlier coupon is
						// kept in a builder so the new occurrence is merged into it rather than
						// replacing it.
						if ((this.bitField0_ & 0x1) == 1) {
							subBuilder = this.coupon_.toBuilder();
						}
						// readMessage reads the length prefix and limits the nested parser to
						// exactly that many bytes.
						this.coupon_ = input.readMessage(
								SollanorCoupon.CouPonInfo.PARSER,
								extensionRegistry);
						// For a repeated field 1 the later occurrence's set fields win and the
						// earlier occurrence's other fields survive; for example an earlier desc
						// and a later status both end up in coupon_.
						if (subBuilder != null) {
							subBuilder.mergeFrom(this.coupon_);
							this.coupon_ = subBuilder.buildPartial();
						}
						// The bit is set after a successful read only; if readMessage throws, the
						// attached partial message does not report a coupon from this occurrence.
						this.bitField0_ |= 1;
					}
				}
			} catch (InvalidProtocolBufferException e) {
				throw e.setUnfinishedMessage(this);
			} catch (IOException e) {
				throw new InvalidProtocolBufferException(e.getMessage())
						.setUnfinishedMessage(this);
			} finally {
				try {
					unknownFieldsCodedOutput.flush();
				} catch (IOException ignored) {
				} finally {
					this.unknownFields = unknownFieldsOutput.toByteString();
				}
				makeExtensionsImmutable();
			}
		}

		public static SollanorCoupon.SCActivationCoponRet getDefaultInstance() {
			return defaultInstance;
		}

		public static SollanorCoupon.SCActivationCoponRet.Builder newBuilder() {
			return SollanorCoupon.SCActivationCoponRet.Builder.create();
		}

		public static SollanorCoupon.SCActivationCoponRet.Builder newBuilder(
				SollanorCoupon.SCActivationCoponRet prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public static SollanorCoupon.SCActivationCoponRet parseDelimitedFrom(
				InputStream input)
				throws IOException {
			return PARSER.parseDelimitedFrom(input);
		}

		public static SollanorCoupon.SCActivationCoponRet parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseDelimitedFrom(input, extensionRegistry);
		}

		public static SollanorCoupon.SCActivationCoponRet parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static SollanorCoupon.SCActivationCoponRet parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static SollanorCoupon.SCActivationCoponRet parseFrom(CodedInputStream input)
				throws IOException {
			return PARSER.parseFrom(input);
		}

		public static SollanorCoupon.SCActivationCoponRet parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static SollanorCoupon.SCActivationCoponRet parseFrom(InputStream input)
				throws IOException {
			return PARSER.parseFrom(input);
		}

		public static SollanorCoupon.SCActivationCoponRet parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static SollanorCoupon.SCActivationCoponRet parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static SollanorCoupon.SCActivationCoponRet parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public SollanorCoupon.SCActivationCoponRet getDefaultInstanceForType() {
			return defaultInstance;
		}

		/**
		 * Returns the CouPonInfo default instance when the field is unset, so callers must use
		 * hasCoupon to tell absence from an empty coupon.
		 */
		public SollanorCoupon.CouPonInfo getCoupon() {
			return this.coupon_;
		}

		public Parser<SCActivationCoponRet> getParserForType() {
			return PARSER;
		}

		/**
		 * computeMessageSize counts the tag, the varint length prefix and the nested coupon's own
		 * size; for a 20-byte coupon that is 1 + 1 + 20 = 22 bytes.
		 */
		public int getSerializedSize() {
			int size = this.memoizedSerializedSize;
			if (size != -1)
				return size;
			size = 0;
			if ((this.bitField0_ & 0x1) == 1)
				size += CodedOutputStream.computeMessageSize(1, this.coupon_);
			size += this.unknownFields.size();
			this.memoizedSerializedSize = size;
			return size;
		}

		public boolean hasCoupon() {
			return (this.bitField0_ & 0x1) == 1;
		}

		/**
		 * Both the presence of the coupon and the coupon's own initialization are required; either
		 * failure caches 0.
		 */
		public final boolean isInitialized() {
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized == 1)
				return true;
			if (isInitialized == 0)
				return false;
			if (!(hasCoupon())) {
				this.memoizedIsInitialized = 0;
				return false;
			}
			// Delegates to CouPonInfo.isInitialized, which needs all six of its fields to be set.
			if (!(getCoupon().isInitialized())) {
				this.memoizedIsInitialized = 0;
				return false;
			}
			this.memoizedIsInitialized = 1;
			return true;
		}

		public SollanorCoupon.SCActivationCoponRet.Builder newBuilderForType() {
			return newBuilder();
		}

		protected Object writeReplace() throws ObjectStreamException {
			return super.writeReplace();
		}

		public SollanorCoupon.SCActivationCoponRet.Builder toBuilder() {
			return newBuilder(this);
		}

		/**
		 * writeMessage writes the tag, the nested size and then the nested fields; the unknown
		 * fields follow last.
		 */
		public void writeTo(CodedOutputStream output)
				throws IOException {
			getSerializedSize();
			if ((this.bitField0_ & 0x1) == 1) {
				output.writeMessage(1, this.coupon_);
			}
			output.writeRawBytes(this.unknownFields);
		}

		/**
		 * The default coupon is a shared instance, so all fields of this type that are unset point
		 * to the same object.
		 */
		private void initFields() {
			this.coupon_ = SollanorCoupon.CouPonInfo.getDefaultInstance();
		}

		/**
		 * Mutable counterpart of SCActivationCoponRet; it holds an immutable CouPonInfo and
		 * replaces or merges it as a whole.
		 */
		public static final class Builder extends
				GeneratedMessageLite.Builder<SollanorCoupon.SCActivationCoponRet, SollanorCoupon.SCActivationCoponRet.Builder>
				implements SCActivationCoponRetOrBuilder {
			private SollanorCoupon.CouPonInfo coupon_;
			private int bitField0_;

			private Builder() {
				// Begins with the CouPonInfo default and the presence bit clear, matching an unset
				// field on the message.
				this.coupon_ = SollanorCoupon.CouPonInfo.getDefaultInstance();
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
			}

			private static SollanorCoupon.SCActivationCoponRet.Builder create() {
				return new SollanorCoupon.SCActivationCoponRet.Builder();
			}

			/**
			 * Clears bit 0x1 with the mask and restores the default coupon, leaving the builder as
			 * fresh.
			 */
			public SollanorCoupon.SCActivationCoponRet.Builder clear() {
				super.clear();
				this.coupon_ = SollanorCoupon.CouPonInfo
						.getDefaultInstance();
				this.bitField0_ = (0xFFFFFFFE & this.bitField0_);
				return this;
			}

			/**
			 * Restores the default coupon and clears the presence bit; -2 masks out only bit 0x1.
			 */
			public SollanorCoupon.SCActivationCoponRet.Builder clearCoupon() {
				this.coupon_ = SollanorCoupon.CouPonInfo
						.getDefaultInstance();
				this.bitField0_ &= -2;
				return this;
			}

			/**
			 * Copies through buildPartial, so the clone shares the same immutable coupon object.
			 */
			public SollanorCoupon.SCActivationCoponRet.Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public SollanorCoupon.SCActivationCoponRet getDefaultInstanceForType() {
				return SollanorCoupon.SCActivationCoponRet
						.getDefaultInstance();
			}

			/**
			 * Throws an UninitializedMessageException when the coupon is missing or any of its six
			 * fields is unset.
			 */
			public SollanorCoupon.SCActivationCoponRet build() {
				SollanorCoupon.SCActivationCoponRet result = buildPartial();
				if (!result.isInitialized())
					throw newUninitializedMessageException(result);
				return result;
			}

			/**
			 * Transfers the presence bit and the coupon reference; the coupon is immutable, so
			 * sharing it between builder and message is harmless.
			 */
			public SollanorCoupon.SCActivationCoponRet buildPartial() {
				SollanorCoupon.SCActivationCoponRet result = new SollanorCoupon.SCActivationCoponRet(this);
				int from_bitField0_ = this.bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 0x1) == 1)
					to_bitField0_ |= 1;
				result.coupon_ = this.coupon_;
				result.bitField0_ = to_bitField0_;
				return result;
			}

			public SollanorCoupon.CouPonInfo getCoupon() {
				return this.coupon_;
			}

			public boolean hasCoupon() {
				return (this.bitField0_ & 0x1) == 1;
			}

			/**
			 * Checks the same two conditions as the message but without caching, since the builder
			 * can still change.
			 */
			public final boolean isInitialized() {
				if (!(hasCoupon())) {
					return false;
				}
				if (!(getCoupon().isInitialized())) {
					return false;
				}
				return true;
			}

			/**
			 * When a non-default coupon is already set, the incoming coupon's set fields are
			 * merged over it through a temporary CouPonInfo builder; otherwise the value simply
			 * replaces it. For example, an existing coupon with only desc set, merged with one
			 * that has status 2, ends up with both.
			 */
			public SollanorCoupon.SCActivationCoponRet.Builder mergeCoupon(
					SollanorCoupon.CouPonInfo value) {
				// buildPartial is used in the merge so an incomplete combined coupon is still
				// accepted, and required fields are checked only when the outer build runs.
				if (((this.bitField0_ & 0x1) == 1)
						&& (this.coupon_ != SollanorCoupon.CouPonInfo
								.getDefaultInstance()))
					this.coupon_ = SollanorCoupon.CouPonInfo.newBuilder(
							this.coupon_).mergeFrom(value)
							.buildPartial();
				else
					this.coupon_ = value;
				this.bitField0_ |= 1;
				return this;
			}

			/**
			 * Parses into a separate message and merges it in the finally block, which also runs
			 * after the successful return; after a parse error the partial result is merged and
			 * the exception is rethrown.
			 */
			public SollanorCoupon.SCActivationCoponRet.Builder mergeFrom(
					CodedInputStream input, ExtensionRegistryLite extensionRegistry)
					throws IOException {
				SollanorCoupon.SCActivationCoponRet parsedMessage = null;
				try {
					parsedMessage = SollanorCoupon.SCActivationCoponRet.PARSER
							.parsePartialFrom(input,
									extensionRegistry);
					return this;
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (SollanorCoupon.SCActivationCoponRet) e.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null)
						mergeFrom(parsedMessage);
				}
			}

			/**
			 * A set coupon in other is merged into this builder's coupon through mergeCoupon
			 * instead of replacing it; unknown fields are appended after this builder's own.
			 */
			public SollanorCoupon.SCActivationCoponRet.Builder mergeFrom(SollanorCoupon.SCActivationCoponRet other) {
				if (other == SollanorCoupon.SCActivationCoponRet
						.getDefaultInstance())
					return this;
				if (other.hasCoupon()) {
					mergeCoupon(other.getCoupon());
				}
				setUnknownFields(getUnknownFields()
						.concat(other.unknownFields));
				return this;
			}

			/**
			 * Calls build on the given builder, so it throws if that coupon is missing any
			 * required field, before this builder changes.
			 */
			public SollanorCoupon.SCActivationCoponRet.Builder setCoupon(
					SollanorCoupon.CouPonInfo.Builder builder) {
				this.coupon_ = builder.build();
				this.bitField0_ |= 1;
				return this;
			}

			/**
			 * Rejects null before changing anything; otherwise it replaces the coupon outright,
			 * with no merge.
			 */
			public SollanorCoupon.SCActivationCoponRet.Builder setCoupon(
					SollanorCoupon.CouPonInfo value) {
				if (value == null)
					throw new NullPointerException();
				this.coupon_ = value;
				this.bitField0_ |= 1;
				return this;
			}
		}
	}

	/**
	 * Read-only view shared by CouPonInfo and its Builder, with a has/get pair for each of the six
	 * fields.
	 */
	public interface CouPonInfoOrBuilder extends
			MessageLiteOrBuilder {
		boolean hasCouPonId();

		long getCouPonId();

		boolean hasDesc();

		String getDesc();

		ByteString getDescBytes();

		boolean hasTStart();

		long getTStart();

		boolean hasTEnd();

		long getTEnd();

		boolean hasStatus();

		int getStatus();

		boolean hasParvalue();

		int getParvalue();
	}

	/**
	 * Record of six required fields: two int64 values, a UTF-8 string and two further int64
	 * values, then two int32 values, numbered 1 to 6 on the wire.
	 */
	public static final class CouPonInfo extends GeneratedMessageLite
			implements
			SollanorCoupon.CouPonInfoOrBuilder {
		/**
		 * Shared empty instance whose fields become zeros and an empty desc once the static block
		 * runs initFields.
		 */
		private static final SollanorCoupon.CouPonInfo defaultInstance = new SollanorCoupon.CouPonInfo(true);
		/**
		 * The field-number constants below are declared out of order but map one to one onto wire
		 * fields 1 to 6, and the parser's tags come from them.
		 */
		public static final int COUPONID_FIELD_NUMBER = 1;
		public static final int DESC_FIELD_NUMBER = 2;
		public static final int PARVALUE_FIELD_NUMBER = 6;
		public static Parser<SollanorCoupon.CouPonInfo> PARSER = new AbstractParser<SollanorCoupon.CouPonInfo>() {
			public SollanorCoupon.CouPonInfo parsePartialFrom(
					CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return new SollanorCoupon.CouPonInfo(input,
						extensionRegistry);
			}
		};
		public static final int STATUS_FIELD_NUMBER = 5;
		private static final long serialVersionUID = 0L;
		public static final int TEND_FIELD_NUMBER = 4;
		public static final int TSTART_FIELD_NUMBER = 3;
		/**
		 * Presence bits: 0x1 couPonId, 0x2 desc, 0x4 tStart, 0x8 tEnd, 0x10 status and 0x20
		 * parvalue; every method in this class uses this mapping.
		 */
		private int bitField0_;
		private long couPonId_;
		/**
		 * Holds a String or a ByteString, converted lazily by getDesc and getDescBytes in the same
		 * way as code_ in CSActivationCopon.
		 */
		private Object desc_;
		private byte memoizedIsInitialized;
		private int memoizedSerializedSize;
		private int parvalue_;
		private int status_;
		private long tEnd_;
		private long tStart_;
		private final ByteString unknownFields;

		static {
			defaultInstance.initFields();
		}

		private CouPonInfo(GeneratedMessageLite.Builder builder) {
			super(builder);
			this.memoizedIsInitialized = -1;
			this.memoizedSerializedSize = -1;
			this.unknownFields = builder.getUnknownFields();
		}

		private CouPonInfo(boolean noInit) {
			this.memoizedIsInitialized = -1;
			this.memoizedSerializedSize = -1;
			this.unknownFields = ByteString.EMPTY;
		}

		private CouPonInfo(CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			this.memoizedIsInitialized = -1;
			this.memoizedSerializedSize = -1;
			// Sets every field to its default before parsing, so fields absent from the input read
			// as zero or an empty string with their bits clear.
			initFields();
			ByteString.Output unknownFieldsOutput = ByteString.newOutput();
			CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream
					.newInstance(unknownFieldsOutput);
			boolean done = false;
			try {
				int tag = 0;
				while (!done) {
					tag = input.readTag();
					switch (tag) {
					default:
						if (!parseUnknownField(input,
								unknownFieldsCodedOutput, extensionRegistry,
								tag))
							done = true;
						break;
					case 0:
						done = true;
						break;
					// Tag 8 is field 1 with wire type 0, a varint, read here as a signed 64-bit
					// value.
					case 8:
						this.bitField0_ |= 1;
						this.couPonId_ = input.readInt64();
						break;
					// Tag 18 is field 2, length-delimited; the raw bytes are stored and decoded
					// only when getDesc is called.
					case 18:
						ByteString bs = input.readBytes();
						this.bitField0_ |= 2;
						this.desc_ = bs;
						break;
					// Tag 24 is field 3 as a varint; tags 32, 40 and 48 below follow the same
					// pattern for fields 4, 5 and 6.
					case 24:
						this.bitField0_ |= 4;
						this.tStart_ = input.readInt64();
						break;
					case 32:
						this.bitField0_ |= 8;
						this.tEnd_ = input.readInt64();
						break;
					// Fields 5 and 6 are read as int32; a negative value still arrives as a
					// ten-byte varint and is narrowed to 32 bits by readInt32.
					case 40:
						this.bitField0_ |= 16;
						this.status_ = input.readInt32();
						break;
					case 48:
						this.bitField0_ |= 32;
						this.parvalue_ = input.readInt32();
					}
				}
			} catch (InvalidProtocolBufferException e) {
				throw e.setUnfinishedMessage(this);
			} catch (IOException e) {
				throw new InvalidProtocolBufferException(
						e.getMessage())
						.setUnfinishedMessage(this);
			} finally {
				try {
					unknownFieldsCodedOutput.flush();
				} catch (IOException e) {
				} finally {
					this.unknownFields = unknownFieldsOutput.toByteString();
				}
				makeExtensionsImmutable();
			}
		}

		public static SollanorCoupon.CouPonInfo getDefaultInstance() {
			return defaultInstance;
		}

		public static SollanorCoupon.CouPonInfo.Builder newBuilder() {
			return SollanorCoupon.CouPonInfo.Builder.create();
		}

		public static SollanorCoupon.CouPonInfo.Builder newBuilder(
				SollanorCoupon.CouPonInfo prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public static SollanorCoupon.CouPonInfo parseDelimitedFrom(
				InputStream input) throws IOException {
			return PARSER.parseDelimitedFrom(input);
		}

		public static SollanorCoupon.CouPonInfo parseDelimitedFrom(
				InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseDelimitedFrom(
					input, extensionRegistry);
		}

		public static SollanorCoupon.CouPonInfo parseFrom(
				ByteString data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static SollanorCoupon.CouPonInfo parseFrom(
				ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data,
					extensionRegistry);
		}

		public static SollanorCoupon.CouPonInfo parseFrom(
				CodedInputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static SollanorCoupon.CouPonInfo parseFrom(
				CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseFrom(
					input, extensionRegistry);
		}

		public static SollanorCoupon.CouPonInfo parseFrom(
				InputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static SollanorCoupon.CouPonInfo parseFrom(
				InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseFrom(input,
					extensionRegistry);
		}

		public static SollanorCoupon.CouPonInfo parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static SollanorCoupon.CouPonInfo parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public SollanorCoupon.CouPonInfo getDefaultInstanceForType() {
			return defaultInstance;
		}

		public long getCouPonId() {
			return this.couPonId_;
		}

		/**
		 * Decodes stored bytes as UTF-8 on first use and caches the String only when the bytes are
		 * valid UTF-8, so bytes that are not valid UTF-8 are written back unchanged.
		 */
		public String getDesc() {
			Object ref = this.desc_;
			if (!(ref instanceof String)) {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8())
					this.desc_ = s;
				ref = s;
			}
			return (String) ref;
		}

		/**
		 * Encodes a String once and caches the ByteString so size computation and writeTo reuse
		 * the same bytes.
		 */
		public ByteString getDescBytes() {
			Object ref = this.desc_;
			if ((ref instanceof String)) {
				ref = ByteString.copyFromUtf8((String) ref);
				this.desc_ = ref;
			}
			return (ByteString) ref;
		}

		public Parser<SollanorCoupon.CouPonInfo> getParserForType() {
			return PARSER;
		}

		public int getParvalue() {
			return this.parvalue_;
		}

		/**
		 * Each set field adds its tag byte plus its encoded value: a couPonId of 5 adds 2 bytes, a
		 * status of -1 adds 11 because negative int32 values are encoded as ten-byte varints, and
		 * a desc adds its length prefix and bytes.
		 */
		public int getSerializedSize() {
			int size = this.memoizedSerializedSize;
			if (size != -1)
				return size;
			size = 0;
			if ((0x1 & this.bitField0_) == 1)
				size += CodedOutputStream.computeInt64Size(1, this.couPonId_);
			// Uses getDescBytes rather than desc_ directly, because desc_ may still be a String
			// whose encoded length is not yet known.
			if ((0x2 & this.bitField0_) == 2)
				size += CodedOutputStream.computeBytesSize(2, getDescBytes());
			if ((0x4 & this.bitField0_) == 4)
				size += CodedOutputStream.computeInt64Size(3, this.tStart_);
			if ((0x8 & this.bitField0_) == 8)
				size += CodedOutputStream.computeInt64Size(4, this.tEnd_);
			if ((0x10 & this.bitField0_) == 16)
				size += CodedOutputStream.computeInt32Size(5, this.status_);
			if ((0x20 & this.bitField0_) == 32)
				size += CodedOutputStream.computeInt32Size(6, this.parvalue_);
			size += this.unknownFields.size();
			this.memoizedSerializedSize = size;
			return size;
		}

		public int getStatus() {
			return this.status_;
		}

		public long getTEnd() {
			return this.tEnd_;
		}

		public long getTStart() {
			return this.tStart_;
		}

		public boolean hasCouPonId() {
			return (0x1 & this.bitField0_) == 1;
		}

		public boolean hasDesc() {
			return (0x2 & this.bitField0_) == 2;
		}

		public boolean hasParvalue() {
			return (0x20 & this.bitField0_) == 32;
		}

		public boolean hasStatus() {
			return (0x10 & this.bitField0_) == 16;
		}

		public boolean hasTEnd() {
			return (0x8 & this.bitField0_) == 8;
		}

		public boolean hasTStart() {
			return (0x4 & this.bitField0_) == 4;
		}

		/**
		 * All six fields are required, so any clear presence bit caches 0; a field explicitly set
		 * to zero still counts as present.
		 */
		public final boolean isInitialized() {
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized == 1)
				return true;
			if (isInitialized == 0)
				return false;
			if (!hasCouPonId() || !hasDesc() || !hasTStart() || !hasTEnd()
					|| !hasStatus() || !hasParvalue()) {
				this.memoizedIsInitialized = 0;
				return false;
			}
			this.memoizedIsInitialized = 1;
			return true;
		}

		public SollanorCoupon.CouPonInfo.Builder newBuilderForType() {
			return newBuilder();
		}

		protected Object writeReplace() throws ObjectStreamException {
			return super.writeReplace();
		}

		public SollanorCoupon.CouPonInfo.Builder toBuilder() {
			return newBuilder(this);
		}

		/**
		 * Fields are written in field-number order 1 to 6, each only when its bit is set, followed
		 * by the raw unknown fields.
		 */
		public void writeTo(CodedOutputStream codedOutputStream)
				throws IOException {
			getSerializedSize();
			if ((0x1 & this.bitField0_) == 1)
				codedOutputStream.writeInt64(1, this.couPonId_);
			if ((0x2 & this.bitField0_) == 2)
				codedOutputStream.writeBytes(2, getDescBytes());
			if ((0x4 & this.bitField0_) == 4)
				codedOutputStream.writeInt64(3, this.tStart_);
			if ((0x8 & this.bitField0_) == 8)
				codedOutputStream.writeInt64(4, this.tEnd_);
			if ((0x10 & this.bitField0_) == 16)
				codedOutputStream.writeInt32(5, this.status_);
			if ((0x20 & this.bitField0_) == 32)
				codedOutputStream.writeInt32(6, this.parvalue_);
			codedOutputStream.writeRawBytes(this.unknownFields);
		}

		/**
		 * Numeric fields become 0 and desc an empty String; the presence bits are not touched
		 * here.
		 */
		private void initFields() {
			this.couPonId_ = 0L;
			this.desc_ = "";
			this.tStart_ = 0L;
			this.tEnd_ = 0L;
			this.status_ = 0;
			this.parvalue_ = 0;
		}

		/**
		 * Mutable counterpart of CouPonInfo, keeping its own copy of the six values and the same
		 * bit layout in bitField0_.
		 */
		public static final class Builder extends
				GeneratedMessageLite.Builder<SollanorCoupon.CouPonInfo, SollanorCoupon.CouPonInfo.Builder>
				implements SollanorCoupon.CouPonInfoOrBuilder {
			private int bitField0_;
			private long couPonId_;
			private Object desc_;
			private int parvalue_;
			private int status_;
			private long tEnd_;
			private long tStart_;

			/**
			 * Only desc_ needs an explicit start value; the numeric fields already default to 0
			 * and every presence bit starts clear.
			 */
			private Builder() {
				this.desc_ = "";
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
			}

			private static SollanorCoupon.CouPonInfo.Builder create() {
				return new SollanorCoupon.CouPonInfo.Builder();
			}

			/**
			 * Each mask clears exactly one presence bit, from 0xFFFFFFFE for bit 0x1 through
			 * 0xFFFFFFDF for bit 0x20, next to resetting that field's value.
			 */
			public SollanorCoupon.CouPonInfo.Builder clear() {
				super.clear();
				this.couPonId_ = 0L;
				this.bitField0_ = (0xFFFFFFFE & this.bitField0_);
				this.desc_ = "";
				this.bitField0_ = (0xFFFFFFFD & this.bitField0_);
				this.tStart_ = 0L;
				this.bitField0_ = (0xFFFFFFFB & this.bitField0_);
				this.tEnd_ = 0L;
				this.bitField0_ = (0xFFFFFFF7 & this.bitField0_);
				this.status_ = 0;
				this.bitField0_ = (0xFFFFFFEF & this.bitField0_);
				this.parvalue_ = 0;
				this.bitField0_ = (0xFFFFFFDF & this.bitField0_);
				return this;
			}

			/**
			 * -2 clears bit 0x1; the same pattern below uses -3, -5, -9, -17 and -33 for bits 0x2,
			 * 0x4, 0x8, 0x10 and 0x20.
			 */
			public SollanorCoupon.CouPonInfo.Builder clearCouPonId() {
				this.bitField0_ &= -2;
				this.couPonId_ = 0L;
				return this;
			}

			/**
			 * Restores desc_ from the default instance, whose desc is a String, so no decoding
			 * happens.
			 */
			public SollanorCoupon.CouPonInfo.Builder clearDesc() {
				this.bitField0_ &= -3;
				this.desc_ = SollanorCoupon.CouPonInfo.getDefaultInstance().getDesc();
				return this;
			}

			public SollanorCoupon.CouPonInfo.Builder clearParvalue() {
				this.bitField0_ &= -33;
				this.parvalue_ = 0;
				return this;
			}

			public SollanorCoupon.CouPonInfo.Builder clearStatus() {
				this.bitField0_ &= -17;
				this.status_ = 0;
				return this;
			}

			public SollanorCoupon.CouPonInfo.Builder clearTEnd() {
				this.bitField0_ &= -9;
				this.tEnd_ = 0L;
				return this;
			}

			public SollanorCoupon.CouPonInfo.Builder clearTStart() {
				this.bitField0_ &= -5;
				this.tStart_ = 0L;
				return this;
			}

			/**
			 * Copies through buildPartial, so the clone keeps the unset fields unset and may be
			 * incomplete.
			 */
			public SollanorCoupon.CouPonInfo.Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public SollanorCoupon.CouPonInfo getDefaultInstanceForType() {
				return SollanorCoupon.CouPonInfo.getDefaultInstance();
			}

			/**
			 * Throws an UninitializedMessageException unless all six presence bits are set.
			 */
			public SollanorCoupon.CouPonInfo build() {
				SollanorCoupon.CouPonInfo result = buildPartial();
				if (!result.isInitialized())
					throw newUninitializedMessageException(result);
				return result;
			}

			/**
			 * Values are copied whether or not their bit is set, but only set bits go into the
			 * result, so an unset field carries its zero default and reports as absent.
			 */
			public SollanorCoupon.CouPonInfo buildPartial() {
				SollanorCoupon.CouPonInfo result = new SollanorCoupon.CouPonInfo(this);
				int from_bitField0_ = this.bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 0x1) == 1)
					to_bitField0_ |= 1;
				result.couPonId_ = this.couPonId_;
				if ((from_bitField0_ & 0x2) == 2)
					to_bitField0_ |= 2;
				result.desc_ = this.desc_;
				if ((from_bitField0_ & 0x4) == 4)
					to_bitField0_ |= 4;
				result.tStart_ = this.tStart_;
				if ((from_bitField0_ & 0x8) == 8)
					to_bitField0_ |= 8;
				result.tEnd_ = this.tEnd_;
				if ((from_bitField0_ & 0x10) == 16)
					to_bitField0_ |= 16;
				result.status_ = this.status_;
				if ((from_bitField0_ & 0x20) == 32)
					to_bitField0_ |= 32;
				result.parvalue_ = this.parvalue_;
				result.bitField0_ = to_bitField0_;
				return result;
			}

			public long getCouPonId() {
				return this.couPonId_;
			}

			/**
			 * Same lazy UTF-8 conversion as the message: the bytes are decoded on read and the
			 * String replaces them only when they are valid UTF-8.
			 */
			public String getDesc() {
				Object ref = this.desc_;
				if (!(ref instanceof String)) {
					ByteString bs = (ByteString) ref;
					ref = bs.toStringUtf8();
					if (bs.isValidUtf8())
						this.desc_ = ref;
				}
				return (String) ref;
			}

			public ByteString getDescBytes() {
				Object ref = this.desc_;
				if ((ref instanceof String)) {
					ref = ByteString
							.copyFromUtf8((String) ref);
					this.desc_ = ref;
				}
				return (ByteString) ref;
			}

			public int getParvalue() {
				return this.parvalue_;
			}

			public int getStatus() {
				return this.status_;
			}

			public long getTEnd() {
				return this.tEnd_;
			}

			public long getTStart() {
				return this.tStart_;
			}

			public boolean hasCouPonId() {
				return (0x1 & this.bitField0_) == 1;
			}

			public boolean hasDesc() {
				return (0x2 & this.bitField0_) == 2;
			}

			public boolean hasParvalue() {
				return (0x20 & this.bitField0_) == 32;
			}

			public boolean hasStatus() {
				return (0x10 & this.bitField0_) == 16;
			}

			public boolean hasTEnd() {
				return (0x8 & this.bitField0_) == 8;
			}

			public boolean hasTStart() {
				return (0x4 & this.bitField0_) == 4;
			}

			/**
			 * Same six-field rule as the message, checked on every call because the builder can
			 * still change.
			 */
			public final boolean isInitialized() {
				if (!(hasCouPonId()))
					return false;
				if (!(hasDesc()))
					return false;
				if (!(hasTStart()))
					return false;
				if (!(hasTEnd()))
					return false;
				if (!(hasStatus()))
					return false;
				if (!(hasParvalue()))
					return false;
				return true;
			}

			/**
			 * The parsed message is merged in the finally block, both after success and, with the
			 * partial result, before a parse error is rethrown.
			 */
			public SollanorCoupon.CouPonInfo.Builder mergeFrom(
					CodedInputStream input, ExtensionRegistryLite extensionRegistry)
					throws IOException {
				SollanorCoupon.CouPonInfo parsedMessage = null;
				try {
					parsedMessage = SollanorCoupon.CouPonInfo.PARSER
							.parsePartialFrom(input, extensionRegistry);
					return this;
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (SollanorCoupon.CouPonInfo) e.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null)
						mergeFrom(parsedMessage);
				}
			}

			/**
			 * Fields set in prototype overwrite this builder's values through the setters; fields
			 * unset there are left alone, and unknown fields are appended.
			 */
			public SollanorCoupon.CouPonInfo.Builder mergeFrom(
					SollanorCoupon.CouPonInfo prototype) {
				if (prototype == SollanorCoupon.CouPonInfo
						.getDefaultInstance())
					return this;
				if (prototype.hasCouPonId()) {
					setCouPonId(prototype.getCouPonId());
				}
				// desc is copied in its stored form, String or ByteString, instead of through
				// getDesc, so bytes that are not valid UTF-8 are not decoded.
				if (prototype.hasDesc()) {
					this.bitField0_ |= 2;
					this.desc_ = prototype.desc_;
				}
				if (prototype.hasTStart()) {
					setTStart(prototype.getTStart());
				}
				if (prototype.hasTEnd()) {
					setTEnd(prototype.getTEnd());
				}
				if (prototype.hasStatus()) {
					setStatus(prototype.getStatus());
				}
				if (prototype.hasParvalue()) {
					setParvalue(prototype.getParvalue());
				}
				setUnknownFields(getUnknownFields().concat(
						prototype.unknownFields));
				return this;
			}

			/**
			 * Any long is accepted, including 0; the presence bit is what separates an explicit 0
			 * from an unset field.
			 */
			public SollanorCoupon.CouPonInfo.Builder setCouPonId(long value) {
				this.bitField0_ |= 1;
				this.couPonId_ = value;
				return this;
			}

			/**
			 * Rejects null before touching the presence bit, so a failed call leaves the builder
			 * unchanged.
			 */
			public SollanorCoupon.CouPonInfo.Builder setDesc(String value) {
				if (value == null)
					throw new NullPointerException();
				this.bitField0_ |= 2;
				this.desc_ = value;
				return this;
			}

			/**
			 * Stores the bytes without checking UTF-8; getDesc will then decode them lossily if
			 * they are not valid.
			 */
			public SollanorCoupon.CouPonInfo.Builder setDescBytes(
					ByteString value) {
				if (value == null)
					throw new NullPointerException();
				this.bitField0_ |= 2;
				this.desc_ = value;
				return this;
			}

			/**
			 * Accepts any int; since parvalue is sent as int32, negative values cost ten bytes on
			 * the wire.
			 */
			public SollanorCoupon.CouPonInfo.Builder setParvalue(int value) {
				this.bitField0_ |= 32;
				this.parvalue_ = value;
				return this;
			}

			public SollanorCoupon.CouPonInfo.Builder setStatus(int value) {
				this.bitField0_ |= 16;
				this.status_ = value;
				return this;
			}

			public SollanorCoupon.CouPonInfo.Builder setTEnd(long value) {
				this.bitField0_ |= 8;
				this.tEnd_ = value;
				return this;
			}

			public SollanorCoupon.CouPonInfo.Builder setTStart(long value) {
				this.bitField0_ |= 4;
				this.tStart_ = value;
				return this;
			}
		}
	}

	/**
	 * Read-only view of the repeated coupons field shared by SCGetCouponRet and its Builder.
	 */
	public interface SCGetCouponRetOrBuilder extends
			MessageLiteOrBuilder {
		List<CouPonInfo> getCouponsList();

		SollanorCoupon.CouPonInfo getCoupons(int index);

		int getCouponsCount();
	}

	/**
	 * Message holding a list of CouPonInfo under field number 1, with no required field of its
	 * own; it is initialized only when every element has all six fields.
	 */
	public static final class SCGetCouponRet extends
			GeneratedMessageLite implements
			SollanorCoupon.SCGetCouponRetOrBuilder {
		private static final SollanorCoupon.SCGetCouponRet defaultInstance = new SollanorCoupon.SCGetCouponRet(true);
		public static final int COUPONS_FIELD_NUMBER = 1;
		public static Parser<SollanorCoupon.SCGetCouponRet> PARSER = new AbstractParser<SollanorCoupon.SCGetCouponRet>() {
			public SollanorCoupon.SCGetCouponRet parsePartialFrom(
					CodedInputStream inputStream,
					ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return new SollanorCoupon.SCGetCouponRet(inputStream,
						extensionRegistry);
			}
		};
		private static final long serialVersionUID = 0L;
		/**
		 * An immutable list: the empty list by default, or a list wrapped unmodifiable after
		 * parsing or buildPartial.
		 */
		private List<CouPonInfo> coupons_;
		private byte memoizedIsInitialized;
		private int memoizedSerializedSize;
		private final ByteString unknownFields;

		static {
			defaultInstance.initFields();
		}

		private SCGetCouponRet(GeneratedMessageLite.Builder builder) {
			super(builder);
			this.memoizedIsInitialized = -1;
			this.memoizedSerializedSize = -1;
			this.unknownFields = builder.getUnknownFields();
		}

		private SCGetCouponRet(boolean noInit) {
			this.memoizedIsInitialized = -1;
			this.memoizedSerializedSize = -1;
			this.unknownFields = ByteString.EMPTY;
		}

		private SCGetCouponRet(CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			this.memoizedIsInitialized = -1;
			this.memoizedSerializedSize = -1;
			initFields();
			// Local bit 0x1 records that coupons_ was replaced by a fresh ArrayList during this
			// parse, so later elements are appended to it and it is wrapped at the end.
			int mutable_bitField0_ = 0;
			ByteString.Output unknownFieldsOutput = ByteString.newOutput();
			CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream
					.newInstance(unknownFieldsOutput);
			boolean done = false;
			try {
				int tag = 0;
				while (!done) {
					tag = input.readTag();
					switch (tag) {
					default:
						if (!parseUnknownField(input,
								unknownFieldsCodedOutput, extensionRegistry,
								tag))
							done = true;
						break;
					case 0:
						done = true;
						break;
					// Each tag 10 appends one element; the list is created on the first
					// occurrence, so an input without field 1 keeps the shared empty list.
					case 10:
						if ((mutable_bitField0_ & 0x1) != 1) {
							this.coupons_ = new ArrayList<SollanorCoupon.CouPonInfo>();
							mutable_bitField0_ |= 1;
						}
						// Each element is parsed as a complete nested message, limited to its own
						// length prefix.
						this.coupons_.add(input.readMessage(
								SollanorCoupon.CouPonInfo.PARSER,
								extensionRegistry));
					}
				}
			} catch (InvalidProtocolBufferException e) {
				throw e.setUnfinishedMessage(this);
			} catch (IOException e) {
				throw new InvalidProtocolBufferException(
						e.getMessage())
						.setUnfinishedMessage(this);
			} finally {
				// Wrapped in the finally block so that the partial message attached to a parse
				// exception also exposes a read-only list.
				if ((mutable_bitField0_ & 0x1) == 1)
					this.coupons_ = Collections.unmodifiableList(this.coupons_);
				try {
					unknownFieldsCodedOutput.flush();
				} catch (IOException e) {
				} finally {
					this.unknownFields = unknownFieldsOutput.toByteString();
				}
				makeExtensionsImmutable();
			}
		}

		public static SollanorCoupon.SCGetCouponRet getDefaultInstance() {
			return defaultInstance;
		}

		public static SollanorCoupon.SCGetCouponRet.Builder newBuilder() {
			return SollanorCoupon.SCGetCouponRet.Builder.create();
		}

		public static SollanorCoupon.SCGetCouponRet.Builder newBuilder(
				SollanorCoupon.SCGetCouponRet prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public static SollanorCoupon.SCGetCouponRet parseDelimitedFrom(
				InputStream input) throws IOException {
			return PARSER.parseDelimitedFrom(input);
		}

		public static SollanorCoupon.SCGetCouponRet parseDelimitedFrom(
				InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseDelimitedFrom(
					input, extensionRegistry);
		}

		public static SollanorCoupon.SCGetCouponRet parseFrom(
				ByteString data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static SollanorCoupon.SCGetCouponRet parseFrom(
				ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(
					data, extensionRegistry);
		}

		public static SollanorCoupon.SCGetCouponRet parseFrom(
				CodedInputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static SollanorCoupon.SCGetCouponRet parseFrom(
				CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseFrom(
					input, extensionRegistry);
		}

		public static SollanorCoupon.SCGetCouponRet parseFrom(
				InputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static SollanorCoupon.SCGetCouponRet parseFrom(
				InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseFrom(
					input, extensionRegistry);
		}

		public static SollanorCoupon.SCGetCouponRet parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static SollanorCoupon.SCGetCouponRet parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public SollanorCoupon.SCGetCouponRet getDefaultInstanceForType() {
			return defaultInstance;
		}

		/**
		 * Reads the immutable list directly, so these getters never copy.
		 */
		public int getCouponsCount() {
			return this.coupons_.size();
		}

		/**
		 * An index outside 0 to count minus one throws IndexOutOfBoundsException from the list.
		 */
		public CouPonInfo getCoupons(int index) {
			return this.coupons_.get(index);
		}

		public CouPonInfoOrBuilder getCouponsOrBuilder(int index) {
			return this.coupons_.get(index);
		}

		public List<SollanorCoupon.CouPonInfo> getCouponsList() {
			return this.coupons_;
		}

		public List<? extends CouPonInfoOrBuilder> getCouponsOrBuilderList() {
			return this.coupons_;
		}

		public Parser<SollanorCoupon.SCGetCouponRet> getParserForType() {
			return PARSER;
		}

		/**
		 * Each element is framed separately with its own tag and length: two 20-byte coupons cost
		 * 2 × (1 + 1 + 20) = 44 bytes, plus unknown fields.
		 */
		public int getSerializedSize() {
			int size = this.memoizedSerializedSize;
			if (size != -1)
				return size;
			size = 0;
			for (int i = 0; i < this.coupons_.size(); i++)
				size += CodedOutputStream.computeMessageSize(1,
						this.coupons_.get(i));
			size += this.unknownFields.size();
			this.memoizedSerializedSize = size;
			return size;
		}

		/**
		 * An empty list is initialized; otherwise the first element that is missing a required
		 * field caches 0.
		 */
		public final boolean isInitialized() {
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized == 1)
				return true;
			if (isInitialized == 0)
				return false;
			for (int i = 0; i < getCouponsCount(); i++)
				if (!(getCoupons(i).isInitialized())) {
					this.memoizedIsInitialized = 0;
					return false;
				}
			this.memoizedIsInitialized = 1;
			return true;
		}

		public SollanorCoupon.SCGetCouponRet.Builder newBuilderForType() {
			return newBuilder();
		}

		protected Object writeReplace() throws ObjectStreamException {
			return super.writeReplace();
		}

		public SollanorCoupon.SCGetCouponRet.Builder toBuilder() {
			return newBuilder(this);
		}

		/**
		 * Writes each element as its own field-1 entry in list order, then the unknown fields.
		 */
		public void writeTo(CodedOutputStream codedOutputStream)
				throws IOException {
			getSerializedSize();
			for (int i = 0; i < this.coupons_.size(); i++)
				codedOutputStream
						.writeMessage(1, this.coupons_.get(i));
			codedOutputStream.writeRawBytes(this.unknownFields);
		}

		/**
		 * Starts with the shared immutable empty list, which is never written to.
		 */
		private void initFields() {
			this.coupons_ = Collections
					.emptyList();
		}

		/**
		 * Mutable counterpart of SCGetCouponRet that shares lists with built messages and copies
		 * them only on the first change.
		 */
		public static final class Builder extends
				GeneratedMessageLite.Builder<SollanorCoupon.SCGetCouponRet, SollanorCoupon.SCGetCouponRet.Builder>
				implements SollanorCoupon.SCGetCouponRetOrBuilder {
			/**
			 * Bit 0x1 set means coupons_ is an ArrayList owned by this builder; clear means the
			 * list may be shared with a built message or be the empty list and must be copied
			 * before any change.
			 */
			private int bitField0_;
			private List<SollanorCoupon.CouPonInfo> coupons_;

			private Builder() {
				this.coupons_ = Collections
						.emptyList();
				maybeForceBuilderInitialization();
			}

			/**
			 * Copy-on-write: the first change after construction, buildPartial or adopting another
			 * message's list copies it into a new ArrayList, so a built message's list is never
			 * altered.
			 */
			private void ensureCouponsIsMutable() {
				if ((0x1 & this.bitField0_) != 1) {
					this.coupons_ = new ArrayList<SollanorCoupon.CouPonInfo>(
							this.coupons_);
					this.bitField0_ |= 1;
				}
			}

			private void maybeForceBuilderInitialization() {
			}

			private static SollanorCoupon.SCGetCouponRet.Builder create() {
				return new SollanorCoupon.SCGetCouponRet.Builder();
			}

			/**
			 * Makes the list mutable first, then appends every element of values in iteration
			 * order.
			 */
			public SollanorCoupon.SCGetCouponRet.Builder addAllCoupons(
					Iterable<? extends CouPonInfo> values) {
				ensureCouponsIsMutable();
				AbstractMessageLite.Builder.addAll(values,
						this.coupons_);
				return this;
			}

			/**
			 * Calls build on the given builder, so an incomplete coupon throws before the list
			 * changes; index follows List.add rules, from 0 to the current size.
			 */
			public SollanorCoupon.SCGetCouponRet.Builder addCoupons(
					int index,
					SollanorCoupon.CouPonInfo.Builder builder) {
				ensureCouponsIsMutable();
				this.coupons_.add(index, builder.build());
				return this;
			}

			/**
			 * Rejects null before the list is copied or changed.
			 */
			public SollanorCoupon.SCGetCouponRet.Builder addCoupons(
					int index, CouPonInfo value) {
				if (value == null)
					throw new NullPointerException();
				ensureCouponsIsMutable();
				this.coupons_.add(index, value);
				return this;
			}

			/**
			 * Appends the built coupon at the end; build throws if the coupon lacks required
			 * fields.
			 */
			public SollanorCoupon.SCGetCouponRet.Builder addCoupons(
					SollanorCoupon.CouPonInfo.Builder builder) {
				ensureCouponsIsMutable();
				this.coupons_.add(builder.build());
				return this;
			}

			public SollanorCoupon.SCGetCouponRet.Builder addCoupons(
					CouPonInfo value) {
				if (value == null)
					throw new NullPointerException();
				ensureCouponsIsMutable();
				this.coupons_.add(value);
				return this;
			}

			/**
			 * Drops any owned list in favour of the shared empty list and clears the ownership bit
			 * so the next add copies.
			 */
			public SollanorCoupon.SCGetCouponRet.Builder clear() {
				super.clear();
				this.coupons_ = Collections
						.emptyList();
				this.bitField0_ = (0xFFFFFFFE & this.bitField0_);
				return this;
			}

			public SollanorCoupon.SCGetCouponRet.Builder clearCoupons() {
				this.coupons_ = Collections
						.emptyList();
				this.bitField0_ = (0xFFFFFFFE & this.bitField0_);
				return this;
			}

			/**
			 * Copies through buildPartial, which freezes this builder's list; both builders then
			 * copy it before their next change.
			 */
			public SollanorCoupon.SCGetCouponRet.Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public SollanorCoupon.SCGetCouponRet getDefaultInstanceForType() {
				return SollanorCoupon.SCGetCouponRet
						.getDefaultInstance();
			}

			/**
			 * Throws an UninitializedMessageException if any element is missing a required field;
			 * an empty list is accepted.
			 */
			public SollanorCoupon.SCGetCouponRet build() {
				SollanorCoupon.SCGetCouponRet result = buildPartial();
				if (!result.isInitialized())
					throw newUninitializedMessageException(result);
				return result;
			}

			/**
			 * Hands the current list to the message after wrapping it unmodifiable, and clears the
			 * ownership bit so this builder copies it before its next change instead of altering
			 * the message.
			 */
			public SollanorCoupon.SCGetCouponRet buildPartial() {
				SollanorCoupon.SCGetCouponRet result = new SollanorCoupon.SCGetCouponRet(this);
				int from_bitField0_ = this.bitField0_;
				if ((this.bitField0_ & 0x1) == 1) {
					this.coupons_ = Collections.unmodifiableList(this.coupons_);
					this.bitField0_ &= -2;
				}
				result.coupons_ = this.coupons_;
				return result;
			}

			public SollanorCoupon.CouPonInfo getCoupons(int index) {
				return this.coupons_.get(index);
			}

			public int getCouponsCount() {
				return this.coupons_.size();
			}

			/**
			 * Returns a read-only view over the list currently held; once a later change copies
			 * the list, the view no longer reflects the builder.
			 */
			public List<SollanorCoupon.CouPonInfo> getCouponsList() {
				return Collections.unmodifiableList(this.coupons_);
			}

			/**
			 * Checks every element on each call, without caching, since the list can still change.
			 */
			public final boolean isInitialized() {
				for (int i = 0; i < getCouponsCount(); i++)
					if (!(getCoupons(i).isInitialized()))
						return false;
				return true;
			}

			/**
			 * Unlike the other builders this one returns after the finally block, but the effect
			 * is the same: the parsed or partial message is always merged first.
			 */
			public SollanorCoupon.SCGetCouponRet.Builder mergeFrom(
					CodedInputStream inputStream,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
				SollanorCoupon.SCGetCouponRet parsedMessage = null;
				try {
					parsedMessage = SollanorCoupon.SCGetCouponRet.PARSER
							.parsePartialFrom(inputStream,
									extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (SollanorCoupon.SCGetCouponRet) e
							.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null)
						mergeFrom(parsedMessage);
				}
				return this;
			}

			/**
			 * An empty builder adopts other's list as is and clears its ownership bit, so nothing
			 * is copied until the next change; otherwise the list is copied and other's elements
			 * appended, so [a] merged with [b, c] gives [a, b, c].
			 */
			public SollanorCoupon.SCGetCouponRet.Builder mergeFrom(
					SollanorCoupon.SCGetCouponRet other) {
				if (other == SollanorCoupon.SCGetCouponRet
						.getDefaultInstance())
					return this;
				if (!(other.coupons_.isEmpty())) {
					if (this.coupons_.isEmpty()) {
						this.coupons_ = other.coupons_;
						this.bitField0_ &= -2;
					} else {
						ensureCouponsIsMutable();
						this.coupons_.addAll(other.coupons_);
					}
				}
				setUnknownFields(getUnknownFields().concat(
						other.unknownFields));
				return this;
			}

			/**
			 * Copies the list first if it is shared; index must lie from 0 to size minus one, or
			 * the list throws.
			 */
			public SollanorCoupon.SCGetCouponRet.Builder removeCoupons(int index) {
				ensureCouponsIsMutable();
				this.coupons_.remove(index);
				return this;
			}

			/**
			 * Builds the coupon before replacing the element at index, so an incomplete coupon
			 * throws and the list keeps its old element.
			 */
			public SollanorCoupon.SCGetCouponRet.Builder setCoupons(
					int index,
					SollanorCoupon.CouPonInfo.Builder builder) {
				ensureCouponsIsMutable();
				this.coupons_.set(index, builder.build());
				return this;
			}

			/**
			 * Rejects null, then replaces the element at index in the builder's own copy of the
			 * list.
			 */
			public SollanorCoupon.SCGetCouponRet.Builder setCoupons(int index,
					CouPonInfo value) {
				if (value == null)
					throw new NullPointerException();
				ensureCouponsIsMutable();
				this.coupons_.set(index, value);
				return this;
			}
		}
	}

	/**
	 * Read-only view shared by CSGetCoupon and its Builder for the one anchor field.
	 */
	public interface CSGetCouponOrBuilder extends MessageLiteOrBuilder {
		boolean hasAnchor();

		int getAnchor();
	}

	/**
	 * Message with one required int32 field, anchor, numbered 1 on the wire.
	 */
	public static final class CSGetCoupon extends GeneratedMessageLite
			implements CSGetCouponOrBuilder {
		private static final CSGetCoupon defaultInstance = new CSGetCoupon(true);
		public static final int ANCHOR_FIELD_NUMBER = 1;
		public static Parser<CSGetCoupon> PARSER = new AbstractParser<CSGetCoupon>() {
			public CSGetCoupon parsePartialFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return new CSGetCoupon(input, extensionRegistry);
			}
		};
		private static final long serialVersionUID = 0L;
		/**
		 * Plain int32 value; bit 0x1 in bitField0_ marks whether it was set.
		 */
		private int anchor_;
		private int bitField0_;
		private byte memoizedIsInitialized;
		private int memoizedSerializedSize;
		private final ByteString unknownFields;

		static {
			defaultInstance.initFields();
		}

		private CSGetCoupon(GeneratedMessageLite.Builder builder) {
			super(builder);
			this.memoizedIsInitialized = -1;
			this.memoizedSerializedSize = -1;
			this.unknownFields = builder.getUnknownFields();
		}

		private CSGetCoupon(boolean noInit) {
			this.memoizedIsInitialized = -1;
			this.memoizedSerializedSize = -1;
			this.unknownFields = ByteString.EMPTY;
		}

		private CSGetCoupon(CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			this.memoizedIsInitialized = -1;
			this.memoizedSerializedSize = -1;
			// Sets anchor to 0 before parsing, so an input without field 1 reads as 0 with the
			// presence bit clear.
			initFields();
			ByteString.Output unknownFieldsOutput = ByteString.newOutput();
			CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream
					.newInstance(unknownFieldsOutput);
			boolean done = false;
			try {
				int tag = 0;
				while (!done) {
					tag = input.readTag();
					switch (tag) {
					default:
						if (!parseUnknownField(input,
								unknownFieldsCodedOutput, extensionRegistry,
								tag))
							done = true;
						break;
					case 0:
						done = true;
						break;
					// Tag 8 is field 1 with the varint wire type; a later occurrence overwrites an
					// earlier one.
					case 8:
						this.bitField0_ |= 1;
						this.anchor_ = input.readInt32();
					}
				}
			} catch (InvalidProtocolBufferException e) {
				throw e.setUnfinishedMessage(this);
			} catch (IOException e) {
				throw new InvalidProtocolBufferException(
						e.getMessage())
						.setUnfinishedMessage(this);
			} finally {
				try {
					unknownFieldsCodedOutput.flush();
				} catch (IOException e) {
				} finally {
					this.unknownFields = unknownFieldsOutput.toByteString();
				}
				makeExtensionsImmutable();
			}
		}

		public static CSGetCoupon getDefaultInstance() {
			return defaultInstance;
		}

		public static CSGetCoupon.Builder newBuilder() {
			return CSGetCoupon.Builder.create();
		}

		public static CSGetCoupon.Builder newBuilder(
				CSGetCoupon prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public static CSGetCoupon parseDelimitedFrom(
				InputStream input) throws IOException {
			return PARSER.parseDelimitedFrom(input);
		}

		public static CSGetCoupon parseDelimitedFrom(
				InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseDelimitedFrom(input,
					extensionRegistry);
		}

		public static CSGetCoupon parseFrom(
				ByteString data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static CSGetCoupon parseFrom(
				ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data,
					extensionRegistry);
		}

		public static CSGetCoupon parseFrom(
				CodedInputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static CSGetCoupon parseFrom(
				CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseFrom(input,
					extensionRegistry);
		}

		public static CSGetCoupon parseFrom(
				InputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static CSGetCoupon parseFrom(
				InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseFrom(input,
					extensionRegistry);
		}

		public static CSGetCoupon parseFrom(
				byte[] data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static CSGetCoupon parseFrom(
				byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data,
					extensionRegistry);
		}

		public CSGetCoupon getDefaultInstanceForType() {
			return defaultInstance;
		}

		/**
		 * Returns 0 when the field is unset; check hasAnchor to tell the two apart.
		 */
		public int getAnchor() {
			return this.anchor_;
		}

		public Parser<CSGetCoupon> getParserForType() {
			return PARSER;
		}

		/**
		 * An anchor of 300 needs a two-byte varint, so the field costs one tag byte plus 2, 3
		 * bytes in all; a negative anchor costs 11.
		 */
		public int getSerializedSize() {
			int size = this.memoizedSerializedSize;
			if (size != -1)
				return size;
			size = 0;
			if ((0x1 & this.bitField0_) == 1)
				size += CodedOutputStream.computeInt32Size(1, this.anchor_);
			size += this.unknownFields.size();
			this.memoizedSerializedSize = size;
			return size;
		}

		public boolean hasAnchor() {
			return (0x1 & this.bitField0_) == 1;
		}

		/**
		 * anchor is the only required field, so the cached answer depends on bit 0x1 alone.
		 */
		public final boolean isInitialized() {
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized == 1)
				return true;
			if (isInitialized == 0)
				return false;
			if (!hasAnchor()) {
				this.memoizedIsInitialized = 0;
				return false;
			}
			this.memoizedIsInitialized = 1;
			return true;
		}

		public CSGetCoupon.Builder newBuilderForType() {
			return newBuilder();
		}

		protected Object writeReplace() throws ObjectStreamException {
			return super.writeReplace();
		}

		public CSGetCoupon.Builder toBuilder() {
			return newBuilder(this);
		}

		/**
		 * Writes anchor only when its bit is set, then the unknown fields unchanged.
		 */
		public void writeTo(CodedOutputStream output)
				throws IOException {
			getSerializedSize();
			if ((0x1 & this.bitField0_) == 1)
				output.writeInt32(1, this.anchor_);
			output.writeRawBytes(this.unknownFields);
		}

		/**
		 * The only default is anchor 0; the presence bit stays as the constructor left it.
		 */
		private void initFields() {
			this.anchor_ = 0;
		}

		/**
		 * Mutable counterpart of CSGetCoupon; the int field and its bit start as zero, so no start
		 * value is needed.
		 */
		public static final class Builder extends
				GeneratedMessageLite.Builder<CSGetCoupon, CSGetCoupon.Builder>
				implements CSGetCouponOrBuilder {
			private int anchor_;
			private int bitField0_;

			private Builder() {
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
			}

			private static CSGetCoupon.Builder create() {
				return new CSGetCoupon.Builder();
			}

			/**
			 * Clears bit 0x1 with the mask and resets anchor to 0, matching a fresh builder.
			 */
			public CSGetCoupon.Builder clear() {
				super.clear();
				this.anchor_ = 0;
				this.bitField0_ = (0xFFFFFFFE & this.bitField0_);
				return this;
			}

			/**
			 * -2 keeps every bit except 0x1, so only the anchor presence bit is cleared.
			 */
			public CSGetCoupon.Builder clearAnchor() {
				this.bitField0_ &= -2;
				this.anchor_ = 0;
				return this;
			}

			public CSGetCoupon.Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public CSGetCoupon getDefaultInstanceForType() {
				return CSGetCoupon.getDefaultInstance();
			}

			/**
			 * Throws an UninitializedMessageException when anchor has not been set, even though
			 * its value would be 0.
			 */
			public CSGetCoupon build() {
				CSGetCoupon result = buildPartial();
				if (!result.isInitialized())
					throw newUninitializedMessageException(result);
				return result;
			}

			/**
			 * Copies the value whether or not it is set, and copies the presence bit only when it
			 * is set.
			 */
			public CSGetCoupon buildPartial() {
				CSGetCoupon result = new CSGetCoupon(this);
				int from_bitField0_ = this.bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 0x1) == 1)
					to_bitField0_ |= 1;
				result.anchor_ = this.anchor_;
				result.bitField0_ = to_bitField0_;
				return result;
			}

			public int getAnchor() {
				return this.anchor_;
			}

			public boolean hasAnchor() {
				return (0x1 & this.bitField0_) == 1;
			}

			/**
			 * Checked on every call rather than cached, since the builder can still change.
			 */
			public final boolean isInitialized() {
				return hasAnchor();
			}

			/**
			 * Merges the parsed message in the finally block both after success and, with the
			 * partial message, before a parse error is rethrown.
			 */
			public CSGetCoupon.Builder mergeFrom(
					CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
				CSGetCoupon parsedMessage = null;
				try {
					parsedMessage = CSGetCoupon.PARSER
							.parsePartialFrom(input,
									extensionRegistry);
					return this;
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (CSGetCoupon) e
							.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null)
						mergeFrom(parsedMessage);
				}
			}

			/**
			 * The identity check against the default instance skips work; a set anchor in other
			 * overwrites this builder's value, and unknown fields are appended.
			 */
			public CSGetCoupon.Builder mergeFrom(
					CSGetCoupon other) {
				if (other == CSGetCoupon
						.getDefaultInstance())
					return this;
				if (other.hasAnchor()) {
					setAnchor(other.getAnchor());
				}
				setUnknownFields(getUnknownFields().concat(
						other.unknownFields));
				return this;
			}

			/**
			 * Any int is accepted, including 0, and the presence bit is set either way.
			 */
			public CSGetCoupon.Builder setAnchor(int value) {
				this.bitField0_ |= 1;
				this.anchor_ = value;
				return this;
			}
		}
	}

	/**
	 * Enum whose wire numbers are 601, 602 and 603; the first constructor argument is its
	 * position, and only the second is stored and returned by getNumber.
	 */
	public static enum COUPONCMD implements Internal.EnumLite {
		E_COUPONCMD_ACTIVATIONCOUPON(0, 601),
		E_COUPONCMD_GETCOUPON(1, 602),
		E_COUPONCMD_USECOUPON(2, 603);

		/**
		 * Mirror the wire numbers as compile-time constants so they can be used in switch labels.
		 */
		public static final int E_COUPONCMD_ACTIVATIONCOUPON_VALUE = 601;
		public static final int E_COUPONCMD_GETCOUPON_VALUE = 602;
		public static final int E_COUPONCMD_USECOUPON_VALUE = 603;
		/**
		 * Lookup the protobuf runtime can use to turn a number into a constant; it delegates to
		 * valueOf(int) and so also returns null for unknown numbers.
		 */
		private static Internal.EnumLiteMap<SollanorCoupon.COUPONCMD> internalValueMap = new Internal.EnumLiteMap<SollanorCoupon.COUPONCMD>() {
			public SollanorCoupon.COUPONCMD findValueByNumber(int number) {
				return SollanorCoupon.COUPONCMD.valueOf(number);
			}
		};
		private final int value;

		private COUPONCMD(int index, int value) {
			this.value = value;
		}

		/**
		 * Returns the wire number given at declaration, not the ordinal: E_COUPONCMD_GETCOUPON
		 * gives 602, while its ordinal is 1.
		 */
		public final int getNumber() {
			return this.value;
		}

		/**
		 * Maps a wire number to its constant, for example 602 to E_COUPONCMD_GETCOUPON; any number
		 * without a constant, such as 0 or 600, returns null rather than throwing, so callers must
		 * check.
		 */
		public static SollanorCoupon.COUPONCMD valueOf(int value) {
			SollanorCoupon.COUPONCMD couponcmd;
			switch (value) {
			default:
				couponcmd = null;
				break;
			case 601:
				couponcmd = E_COUPONCMD_ACTIVATIONCOUPON;
				break;
			case 602:
				couponcmd = E_COUPONCMD_GETCOUPON;
				break;
			case 603:
				couponcmd = E_COUPONCMD_USECOUPON;
			}
			return couponcmd;
		}

		/**
		 * Exposes the shared lookup object; it holds no state, so one instance serves every
		 * caller.
		 */
		public static Internal.EnumLiteMap<SollanorCoupon.COUPONCMD> internalGetValueMap() {
			return internalValueMap;
		}
	}

	/**
	 * Enum with wire numbers 1, 2 and 3; 0 has no constant, so valueOf(0) returns null.
	 */
	public static enum COUPONSTATUS implements Internal.EnumLite {
		E_CPSTAT_NORMAL(0, 1),
		E_CPSTAT_EXPIRED(1, 2),
		E_CPSTAT_USED(2, 3);

		/**
		 * Compile-time copies of the wire numbers, declared in a different order from the
		 * constants but with the same values.
		 */
		public static final int E_CPSTAT_EXPIRED_VALUE = 2;
		public static final int E_CPSTAT_NORMAL_VALUE = 1;
		public static final int E_CPSTAT_USED_VALUE = 3;
		/**
		 * Number-to-constant lookup for the protobuf runtime, returning null for numbers outside 1
		 * to 3.
		 */
		private static Internal.EnumLiteMap<SollanorCoupon.COUPONSTATUS> internalValueMap = new Internal.EnumLiteMap<SollanorCoupon.COUPONSTATUS>() {
			public SollanorCoupon.COUPONSTATUS findValueByNumber(int number) {
				return SollanorCoupon.COUPONSTATUS.valueOf(number);
			}
		};
		private final int value;

		private COUPONSTATUS(int index, int value) {
			this.value = value;
		}

		/**
		 * Returns the stored wire number, which is the ordinal plus one: E_CPSTAT_USED has ordinal
		 * 2 and number 3.
		 */
		public final int getNumber() {
			return this.value;
		}

		/**
		 * Maps 1, 2 and 3 to their constants; any other int, including 0 and negatives, returns
		 * null, so an int held elsewhere must be null-checked after conversion.
		 */
		public static SollanorCoupon.COUPONSTATUS valueOf(int value) {
			SollanorCoupon.COUPONSTATUS couponstatus;
			switch (value) {
			default:
				couponstatus = null;
				break;
			case 1:
				couponstatus = E_CPSTAT_NORMAL;
				break;
			case 2:
				couponstatus = E_CPSTAT_EXPIRED;
				break;
			case 3:
				couponstatus = E_CPSTAT_USED;
			}
			return couponstatus;
		}

		public static Internal.EnumLiteMap<SollanorCoupon.COUPONSTATUS> internalGetValueMap() {
			return internalValueMap;
		}
	}

	/**
	 * Read-only view shared by CSUseCoupon and its Builder for the one int64 couPonId field.
	 */
	public interface CSUseCouponOrBuilder extends MessageLiteOrBuilder {

		boolean hasCouPonId();

		long getCouPonId();
	}

	/**
	 * Message with one required int64 field, couPonId, numbered 1 on the wire.
	 */
	public static final class CSUseCoupon extends
			GeneratedMessageLite implements
			SollanorCoupon.CSUseCouponOrBuilder {
		private static final SollanorCoupon.CSUseCoupon defaultInstance = new SollanorCoupon.CSUseCoupon(true);
		public static final int COUPONID_FIELD_NUMBER = 1;
		public static Parser<SollanorCoupon.CSUseCoupon> PARSER = new AbstractParser<SollanorCoupon.CSUseCoupon>() {
			public SollanorCoupon.CSUseCoupon parsePartialFrom(
					CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return new SollanorCoupon.CSUseCoupon(input,
						extensionRegistry);
			}
		};
		private static final long serialVersionUID = 0L;
		private int bitField0_;
		/**
		 * Plain 64-bit value; bit 0x1 in bitField0_ records whether it was set.
		 */
		private long couPonId_;
		private byte memoizedIsInitialized;
		private int memoizedSerializedSize;
		private final ByteString unknownFields;

		static {
			defaultInstance.initFields();
		}

		private CSUseCoupon(GeneratedMessageLite.Builder builder) {
			super(builder);
			this.memoizedIsInitialized = -1;
			this.memoizedSerializedSize = -1;
			this.unknownFields = builder.getUnknownFields();
		}

		private CSUseCoupon(boolean noInit) {
			this.memoizedIsInitialized = -1;
			this.memoizedSerializedSize = -1;
			this.unknownFields = ByteString.EMPTY;
		}

		private CSUseCoupon(CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			this.memoizedIsInitialized = -1;
			this.memoizedSerializedSize = -1;
			// Sets couPonId to 0 before parsing, so input without field 1 reads as 0 with the
			// presence bit clear.
			initFields();
			ByteString.Output unknownFieldsOutput = ByteString.newOutput();
			CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream
					.newInstance(unknownFieldsOutput);
			boolean done = false;
			try {
				int tag = 0;
				while (!done) {
					tag = input.readTag();
					switch (tag) {
					default:
						if (!parseUnknownField(input,
								unknownFieldsCodedOutput, extensionRegistry,
								tag))
							done = true;
						break;
					case 0:
						done = true;
						break;
					// Tag 8 is field 1 as a varint, read as a signed 64-bit value; a repeated
					// occurrence overwrites the earlier one.
					case 8:
						this.bitField0_ |= 1;
						this.couPonId_ = input.readInt64();
					}
				}
			} catch (InvalidProtocolBufferException e) {
				throw e.setUnfinishedMessage(this);
			} catch (IOException e) {
				throw new InvalidProtocolBufferException(
						e.getMessage())
						.setUnfinishedMessage(this);
			} finally {
				try {
					unknownFieldsCodedOutput.flush();
				} catch (IOException e) {
				} finally {
					this.unknownFields = unknownFieldsOutput.toByteString();
				}
				makeExtensionsImmutable();
			}
		}

		public static SollanorCoupon.CSUseCoupon getDefaultInstance() {
			return defaultInstance;
		}

		public static SollanorCoupon.CSUseCoupon.Builder newBuilder() {
			return SollanorCoupon.CSUseCoupon.Builder.create();
		}

		public static SollanorCoupon.CSUseCoupon.Builder newBuilder(
				SollanorCoupon.CSUseCoupon prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public static SollanorCoupon.CSUseCoupon parseDelimitedFrom(
				InputStream input) throws IOException {
			return PARSER.parseDelimitedFrom(input);
		}

		public static SollanorCoupon.CSUseCoupon parseDelimitedFrom(
				InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseDelimitedFrom(input,
					extensionRegistry);
		}

		public static SollanorCoupon.CSUseCoupon parseFrom(
				ByteString data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static SollanorCoupon.CSUseCoupon parseFrom(
				ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(
					data, extensionRegistry);
		}

		public static SollanorCoupon.CSUseCoupon parseFrom(
				CodedInputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static SollanorCoupon.CSUseCoupon parseFrom(
				CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseFrom(
					input, extensionRegistry);
		}

		public static SollanorCoupon.CSUseCoupon parseFrom(
				InputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static SollanorCoupon.CSUseCoupon parseFrom(
				InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseFrom(
					input, extensionRegistry);
		}

		public static SollanorCoupon.CSUseCoupon parseFrom(
				byte[] data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static SollanorCoupon.CSUseCoupon parseFrom(
				byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data,
					extensionRegistry);
		}

		public SollanorCoupon.CSUseCoupon getDefaultInstanceForType() {
			return defaultInstance;
		}

		/**
		 * Returns 0 when unset; only hasCouPonId separates that from an explicit 0.
		 */
		public long getCouPonId() {
			return this.couPonId_;
		}

		public Parser<SollanorCoupon.CSUseCoupon> getParserForType() {
			return PARSER;
		}

		/**
		 * A couPonId of 1 costs 2 bytes, tag plus one varint byte, while -1 costs 11 because
		 * negative int64 values always take ten varint bytes.
		 */
		public int getSerializedSize() {
			int size = this.memoizedSerializedSize;
			if (size != -1)
				return size;
			size = 0;
			if ((0x1 & this.bitField0_) == 1)
				size += CodedOutputStream.computeInt64Size(1, this.couPonId_);
			size += this.unknownFields.size();
			this.memoizedSerializedSize = size;
			return size;
		}

		public boolean hasCouPonId() {
			return (0x1 & this.bitField0_) == 1;
		}

		/**
		 * couPonId is the only required field, so the cached answer depends on bit 0x1 alone.
		 */
		public final boolean isInitialized() {
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized == 1)
				return true;
			if (isInitialized == 0)
				return false;
			if (!hasCouPonId()) {
				this.memoizedIsInitialized = 0;
				return false;
			}
			this.memoizedIsInitialized = 1;
			return true;
		}

		public SollanorCoupon.CSUseCoupon.Builder newBuilderForType() {
			return newBuilder();
		}

		protected Object writeReplace() throws ObjectStreamException {
			return super.writeReplace();
		}

		public SollanorCoupon.CSUseCoupon.Builder toBuilder() {
			return newBuilder(this);
		}

		/**
		 * Writes the id only when set, then the unknown fields exactly as they were received.
		 */
		public void writeTo(CodedOutputStream output)
				throws IOException {
			getSerializedSize();
			if ((0x1 & this.bitField0_) == 1)
				output.writeInt64(1, this.couPonId_);
			output.writeRawBytes(this.unknownFields);
		}

		private void initFields() {
			this.couPonId_ = 0L;
		}

		/**
		 * Mutable counterpart of CSUseCoupon; the long field and its bit start as zero.
		 */
		public static final class Builder extends
				GeneratedMessageLite.Builder<SollanorCoupon.CSUseCoupon, SollanorCoupon.CSUseCoupon.Builder>
				implements SollanorCoupon.CSUseCouponOrBuilder {
			private int bitField0_;
			private long couPonId_;

			private Builder() {
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
			}

			private static SollanorCoupon.CSUseCoupon.Builder create() {
				return new SollanorCoupon.CSUseCoupon.Builder();
			}

			/**
			 * Clears bit 0x1 with the mask and resets the id to 0, matching a fresh builder.
			 */
			public SollanorCoupon.CSUseCoupon.Builder clear() {
				super.clear();
				this.couPonId_ = 0L;
				this.bitField0_ = (0xFFFFFFFE & this.bitField0_);
				return this;
			}

			/**
			 * -2 keeps every bit except 0x1, so only the presence of couPonId is cleared.
			 */
			public SollanorCoupon.CSUseCoupon.Builder clearCouPonId() {
				this.bitField0_ &= -2;
				this.couPonId_ = 0L;
				return this;
			}

			public SollanorCoupon.CSUseCoupon.Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public SollanorCoupon.CSUseCoupon getDefaultInstanceForType() {
				return SollanorCoupon.CSUseCoupon.getDefaultInstance();
			}

			/**
			 * Throws an UninitializedMessageException unless couPonId has been set, even to 0.
			 */
			public SollanorCoupon.CSUseCoupon build() {
				SollanorCoupon.CSUseCoupon result = buildPartial();
				if (!result.isInitialized())
					throw newUninitializedMessageException(result);
				return result;
			}

			/**
			 * The value is copied whether or not it is set; only a set bit is carried over, so an
			 * unset id stays absent in the result.
			 */
			public SollanorCoupon.CSUseCoupon buildPartial() {
				SollanorCoupon.CSUseCoupon result = new SollanorCoupon.CSUseCoupon(this);
				int from_bitField0_ = this.bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 0x1) == 1)
					to_bitField0_ |= 1;
				result.couPonId_ = this.couPonId_;
				result.bitField0_ = to_bitField0_;
				return result;
			}

			public long getCouPonId() {
				return this.couPonId_;
			}

			public boolean hasCouPonId() {
				return (0x1 & this.bitField0_) == 1;
			}

			/**
			 * Evaluated on each call, since the builder can still change.
			 */
			public final boolean isInitialized() {
				return hasCouPonId();
			}

			/**
			 * The parsed message is merged in the finally block, also with a partial message when
			 * parsing fails and the exception is rethrown.
			 */
			public SollanorCoupon.CSUseCoupon.Builder mergeFrom(
					CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
				SollanorCoupon.CSUseCoupon parsedMessage = null;
				try {
					parsedMessage = SollanorCoupon.CSUseCoupon.PARSER
							.parsePartialFrom(input,
									extensionRegistry);
					return this;
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (SollanorCoupon.CSUseCoupon) e
							.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null)
						mergeFrom(parsedMessage);
				}
			}

			/**
			 * Skips the default instance by identity; a set id in other overwrites this builder's
			 * id, and unknown fields are appended.
			 */
			public SollanorCoupon.CSUseCoupon.Builder mergeFrom(
					SollanorCoupon.CSUseCoupon other) {
				if (other == SollanorCoupon.CSUseCoupon
						.getDefaultInstance())
					return this;
				if (other.hasCouPonId()) {
					setCouPonId(other.getCouPonId());
				}
				setUnknownFields(getUnknownFields().concat(
						other.unknownFields));
				return this;
			}

			/**
			 * Any long is accepted, including 0 and negatives, and the presence bit is set either
			 * way.
			 */
			public SollanorCoupon.CSUseCoupon.Builder setCouPonId(long value) {
				this.bitField0_ |= 1;
				this.couPonId_ = value;
				return this;
			}
		}
	}
}
