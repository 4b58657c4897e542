/*
 * Converts lists of protobuf messages and strings to and from byte arrays, and lists of strings
 * and integers to and from comma-separated text, for storing in single database columns. Each byte
 * encoder writes every element as a length-delimited field-1 record. The matching decoder reads
 * records until the input ends, consuming each tag without checking its field number. Encoders
 * return null for a null or empty list. Most decoders return an empty list for null input. On
 * IOException, the stack trace is printed and whatever was built so far is returned. The batch and
 * topic decoders return null instead in both of those cases.
 */
package com.callarix.model;

import android.text.TextUtils;

import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorProto;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PBConvertUtils {

	/**
	 * Writes each pair as tag, length, then the pair's bytes, so two pairs give two such records
	 * back to back. A null or empty list yields null rather than an empty array.
	 */
	public static byte[] pairListToPairBytes(List<SollanorMall.ProductInfo.Pair> pairList) {
		byte[] data = null;
		if (pairList != null && pairList.size() != 0) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			CodedOutputStream dos = CodedOutputStream.newInstance(baos);
			try {
				for (int i = 0; i < pairList.size(); i++) {
					dos.writeMessage(1, pairList.get(i));
				}
				// CodedOutputStream buffers internally, so without this flush the trailing bytes
				// might never reach baos.
				dos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs even after an IOException, so the bytes written before the failure are still
			// returned.
			data = baos.toByteArray();
		}
		return data;
	}

	/**
	 * readTag consumes the record header, and readMessage reads the length-prefixed body into a
	 * fresh builder. If a record cannot be parsed, the loop stops and the pairs decoded before it
	 * are returned. Null input gives an empty list.
	 */
	public static List<SollanorMall.ProductInfo.Pair> parsePairBytesToPairList(byte[] pairBytes) {
		List<SollanorMall.ProductInfo.Pair> pairList = new ArrayList<SollanorMall.ProductInfo.Pair>();
		if (pairBytes != null) {
			CodedInputStream cis = CodedInputStream.newInstance(pairBytes);
			try {
				while (!cis.isAtEnd()) {
					cis.readTag();
					SollanorMall.ProductInfo.Pair.Builder tagBuilder = SollanorMall.ProductInfo.Pair
							.newBuilder();
					cis.readMessage(tagBuilder, null);
					pairList.add(tagBuilder.build());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return pairList;
	}

	/**
	 * Same record layout as pairListToPairBytes. parsePicBytesToPicInfoList reads it back.
	 */
	public static byte[] picInfoListToPicBytes(List<SollanorProto.PicInfo> picInfoList) {
		byte[] data = null;
		if (picInfoList != null && picInfoList.size() != 0) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			CodedOutputStream dos = CodedOutputStream.newInstance(baos);
			try {
				for (int i = 0; i < picInfoList.size(); i++) {
					dos.writeMessage(1, picInfoList.get(i));
				}
				dos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			data = baos.toByteArray();
		}
		return data;
	}

	/**
	 * Inverse of picInfoListToPicBytes. It has the same empty-list-for-null and
	 * partial-list-on-error behaviour as parsePairBytesToPairList.
	 */
	public static List<SollanorProto.PicInfo> parsePicBytesToPicInfoList(byte[] picBytes) {
		List<SollanorProto.PicInfo> picInfoList = new ArrayList<SollanorProto.PicInfo>();
		if (picBytes != null) {
			CodedInputStream cis = CodedInputStream.newInstance(picBytes);
			try {
				while (!cis.isAtEnd()) {
					cis.readTag();
					SollanorProto.PicInfo.Builder tagBuilder = SollanorProto.PicInfo.newBuilder();
					cis.readMessage(tagBuilder, null);
					picInfoList.add(tagBuilder.build());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return picInfoList;
	}

	/**
	 * Inverse of smpUserInfoListToBytes for ArticleInfo users.
	 */
	public static List<SollanorProto.ArticleInfo.SmpUserInfo> parseBytesToSmpUserInfoList(
			byte[] userBytes) {
		List<SollanorProto.ArticleInfo.SmpUserInfo> userList = new ArrayList<SollanorProto.ArticleInfo.SmpUserInfo>();
		if (userBytes != null) {
			CodedInputStream cis = CodedInputStream.newInstance(userBytes);
			try {
				while (!cis.isAtEnd()) {
					cis.readTag();
					SollanorProto.ArticleInfo.SmpUserInfo.Builder tagBuilder = SollanorProto.ArticleInfo.SmpUserInfo.newBuilder();
					cis.readMessage(tagBuilder, null);
					userList.add(tagBuilder.build());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return userList;
	}

	/**
	 * Encodes ArticleInfo users in the shared field-1 record layout.
	 */
	public static byte[] smpUserInfoListToBytes(List<SollanorProto.ArticleInfo.SmpUserInfo> users) {
		byte[] data = null;
		if (users != null && users.size() != 0) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			CodedOutputStream dos = CodedOutputStream.newInstance(baos);
			try {
				for (int i = 0; i < users.size(); i++) {
					dos.writeMessage(1, users.get(i));
				}
				dos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			data = baos.toByteArray();
		}
		return data;
	}

	/**
	 * Inverse of smpUserListToBytes. ResttAggInfo.SmpUser is a different message type from
	 * ArticleInfo.SmpUserInfo, so each column must be decoded with the method that matches its
	 * encoder.
	 */
	public static List<SollanorProto.ResttAggInfo.SmpUser> parseBytesToSmpUserList(byte[] userBytes) {
		List<SollanorProto.ResttAggInfo.SmpUser> userList = new ArrayList<SollanorProto.ResttAggInfo.SmpUser>();
		if (userBytes != null) {
			CodedInputStream cis = CodedInputStream.newInstance(userBytes);
			try {
				while (!cis.isAtEnd()) {
					cis.readTag();
					SollanorProto.ResttAggInfo.SmpUser.Builder tagBuilder = SollanorProto.ResttAggInfo.SmpUser.newBuilder();
					cis.readMessage(tagBuilder, null);
					userList.add(tagBuilder.build());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return userList;
	}

	/**
	 * Encodes ResttAggInfo users in the shared field-1 record layout.
	 */
	public static byte[] smpUserListToBytes(List<SollanorProto.ResttAggInfo.SmpUser> users) {
		byte[] data = null;
		if (users != null && users.size() != 0) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			CodedOutputStream dos = CodedOutputStream.newInstance(baos);
			try {
				for (int i = 0; i < users.size(); i++) {
					dos.writeMessage(1, users.get(i));
				}
				dos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			data = baos.toByteArray();
		}
		return data;
	}

	/**
	 * Unlike the message decoders, null input returns null, while a zero-length array returns an
	 * empty list. Each record is read as a length-prefixed UTF-8 string.
	 */
	public static List<String> parseBytesToStringList(byte[] bytes) {
		List<String> strings = null;
		if (bytes != null) {
			strings = new ArrayList<String>();
			CodedInputStream cis = CodedInputStream.newInstance(bytes);
			try {
				while (!cis.isAtEnd()) {
					cis.readTag();
					strings.add(cis.readString());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return strings;
	}

	/**
	 * writeString uses the same tag-then-length layout, so ["ab"] becomes the tag, a length of 2,
	 * then the two characters. A null or empty list yields null.
	 */
	public static byte[] stringListToBytes(List<String> strings) {
		byte[] data = null;
		if (strings != null && strings.size() != 0) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			CodedOutputStream dos = CodedOutputStream.newInstance(baos);
			try {
				for (int i = 0; i < strings.size(); i++) {
					dos.writeString(1, strings.get(i));
				}
				dos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			data = baos.toByteArray();
		}
		return data;
	}

	/**
	 * Splits on commas and drops empty pieces, so "a,,b," gives [a, b]. Null or "" returns null
	 * rather than an empty list.
	 */
	public static List<String> parseDbStringToStringList(String dbString) {
		List<String> portraits = null;
		if (TextUtils.isEmpty(dbString)) {
			return null;
		} else {
			portraits = new ArrayList<String>();
			String[] temp = dbString.split(",");

			for (int i = 0; i < temp.length; i++) {
				if (!TextUtils.isEmpty(temp[i])) {
					portraits.add(temp[i]);
				}
			}
		}
		return portraits;
	}

	/**
	 * Joins with commas and no trailing separator, so [a, b, c] gives "a,b,c". Null or empty
	 * returns "". An element that itself contains a comma comes back as two elements from
	 * parseDbStringToStringList.
	 */
	public static String StringListToDbString(List<String> stringList) {

		String dbString = "";
		if (stringList == null || stringList.size() == 0) {
		} else {

			StringBuilder builder = new StringBuilder();

			for (int i = 0; i < stringList.size(); i++) {
				builder.append(stringList.get(i));
				if (i < stringList.size() - 1) {
					builder.append(",");
				}
			}
			dbString = builder.toString();
		}
		return dbString;
	}

	/**
	 * Same joining as StringListToDbString, so [1, 20] gives "1,20".
	 */
	public static String integerListToDbString(List<Integer> integerList) {

		String dbString = "";
		if (integerList == null || integerList.size() == 0) {
		} else {

			StringBuilder builder = new StringBuilder();

			for (int i = 0; i < integerList.size(); i++) {
				builder.append(integerList.get(i));
				if (i < integerList.size() - 1) {
					builder.append(",");
				}
			}
			dbString = builder.toString();
		}
		return dbString;
	}

	/**
	 * Keeps only tokens that TextUtils.isDigitsOnly accepts, so "3,-4,x,5" gives [3, 5]. Null or
	 * "" gives an empty list, never null.
	 */
	public static List<Integer> integerStringToPbList(String str) {
		List<Integer> results = new ArrayList<Integer>();
		if (!TextUtils.isEmpty(str)) {
			String[] datas = str.split(",");
			for (int i = 0; i < datas.length; i++) {
				String s = datas[i];
				if (TextUtils.isDigitsOnly(s))
					results.add(Integer.parseInt(s));
			}
		}
		return results;
	}

	/**
	 * Encodes picture tags in the shared field-1 record layout.
	 */
	public static byte[] picTagListToPicTagBytes(List<SollanorProto.PicTag> picTagList) {
		byte[] data = null;
		if (picTagList != null && picTagList.size() != 0) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			CodedOutputStream dos = CodedOutputStream.newInstance(baos);
			try {
				for (int i = 0; i < picTagList.size(); i++) {
					dos.writeMessage(1, picTagList.get(i));
				}
				dos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			data = baos.toByteArray();
		}
		return data;
	}

	/**
	 * Inverse of picTagListToPicTagBytes.
	 */
	public static List<SollanorProto.PicTag> parsePicTagBytesToPicTagList(byte[] picBytes) {
		List<SollanorProto.PicTag> picTagList = new ArrayList<SollanorProto.PicTag>();
		if (picBytes != null) {
			CodedInputStream cis = CodedInputStream.newInstance(picBytes);
			try {
				while (!cis.isAtEnd()) {
					cis.readTag();
					SollanorProto.PicTag.Builder picTagBuilder = SollanorProto.PicTag.newBuilder();
					cis.readMessage(picTagBuilder, null);
					picTagList.add(picTagBuilder.build());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return picTagList;
	}

	/**
	 * Encodes comments in the shared field-1 record layout. A null or empty list yields null.
	 */
	public static byte[] commentInfoToBytes(List<SollanorProto.CommentInfo> commentsList) {
		byte[] data = null;
		if (commentsList != null && commentsList.size() != 0) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			CodedOutputStream dos = CodedOutputStream.newInstance(baos);
			try {
				for (int i = 0; i < commentsList.size(); i++) {
					dos.writeMessage(1, commentsList.get(i));
				}
				dos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			data = baos.toByteArray();
		}
		return data;
	}

	public static List<SollanorProto.CommentInfo> parseCommentInfoBytesToList(byte[] data) {
		// The capacity of 3 only presizes the list and does not cap how many comments are decoded.
		List<SollanorProto.CommentInfo> commentInfoList = new ArrayList<SollanorProto.CommentInfo>(3);
		if (data != null) {
			CodedInputStream cis = CodedInputStream.newInstance(data);
			try {
				while (!cis.isAtEnd()) {
					cis.readTag();
					SollanorProto.CommentInfo.Builder commentInfoBuilder = SollanorProto.CommentInfo
							.newBuilder();
					cis.readMessage(commentInfoBuilder, null);
					commentInfoList.add(commentInfoBuilder.build());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return commentInfoList;
	}

	/**
	 * The size > 0 test behaves the same as the size() != 0 checks in the other encoders.
	 */
	public static byte[] parseBatchesListToBytes(List<SollanorProto.BatchDealsInfo> batches) {
		byte[] data = null;
		if (batches != null && batches.size() > 0) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			CodedOutputStream dos = CodedOutputStream.newInstance(baos);
			try {
				for (int i = 0, size = batches.size(); i < size; i++) {
					dos.writeMessage(1, batches.get(i));
				}
				dos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			data = baos.toByteArray();
		}
		return data;
	}

	/**
	 * Returns null, not an empty list, for null or zero-length input. An IOException also discards
	 * the records parsed so far and returns null.
	 */
	public static List<SollanorProto.BatchDealsInfo> parseBatchesFrombyte(byte[] data) {
		if (data != null && data.length > 0) {
			List<SollanorProto.BatchDealsInfo> list = new ArrayList<SollanorProto.BatchDealsInfo>();
			CodedInputStream cis = CodedInputStream.newInstance(data);
			try {
				while (!cis.isAtEnd()) {
					cis.readTag();
					SollanorProto.BatchDealsInfo.Builder batchesInfoBuilder = SollanorProto.BatchDealsInfo
							.newBuilder();
					cis.readMessage(batchesInfoBuilder, null);
					list.add(batchesInfoBuilder.build());
				}
				// The return sits inside the try, so a list is returned only when every record
				// parsed.
				return list;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Encodes topics in the shared field-1 record layout.
	 */
	public static byte[] convertTopicsToByte(List<SollanorProto.TopicInfo> topics) {
		byte[] data = null;
		if (topics != null && topics.size() > 0) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			CodedOutputStream dos = CodedOutputStream.newInstance(baos);
			try {
				for (int i = 0, size = topics.size(); i < size; i++) {
					dos.writeMessage(1, topics.get(i));
				}
				dos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			data = baos.toByteArray();
		}
		return data;
	}

	/**
	 * Like parseBatchesFrombyte, returns null for empty input or on any parse error, and a list
	 * only after reading to the end.
	 */
	public static List<SollanorProto.TopicInfo> parseTopicsFromByte(byte[] data) {
		if (data != null && data.length > 0) {
			List<SollanorProto.TopicInfo> list = new ArrayList<SollanorProto.TopicInfo>();
			CodedInputStream cis = CodedInputStream.newInstance(data);
			try {
				while (!cis.isAtEnd()) {
					cis.readTag();
					SollanorProto.TopicInfo.Builder batchesInfoBuilder = SollanorProto.TopicInfo
							.newBuilder();
					cis.readMessage(batchesInfoBuilder, null);
					list.add(batchesInfoBuilder.build());
				}
				return list;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
