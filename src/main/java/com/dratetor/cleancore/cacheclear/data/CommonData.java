/*
 * Holds small records that load themselves from a tagged binary stream through CodedInputStream,
 * and some of them write back through CodedOutputStream. Each GPBC_Load reads tags in a loop,
 * dispatches on the field number, skips unknown fields and stops at a zero tag, then checks its
 * required members. Any failure becomes a false return when suppressError is set, and a
 * GPBCException.invalidMember otherwise. Section nests StringPair records under field 2, and
 * IniStruct nests Section records under field 1 and loose StringPair records under field 2, each
 * read through readStruct. Where computeSaveSize and GPBC_Save are written out, they use the same
 * field numbers the loaders read.
 */
package com.dratetor.cleancore.cacheclear.data;

import android.text.TextUtils;

import com.dratetor.cleancore.cacheclear.utils.GPBC.CodedInputStream;
import com.dratetor.cleancore.cacheclear.utils.GPBC.CodedOutputStream;
import com.dratetor.cleancore.cacheclear.utils.GPBC.GByteArray;
import com.dratetor.cleancore.cacheclear.utils.GPBC.GPBCException;
import com.dratetor.cleancore.cacheclear.utils.GPBC.GPBCStruct;
import com.dratetor.cleancore.cacheclear.utils.Utils;

import java.util.LinkedList;
import java.util.List;

public class CommonData {

	/**
	 * Private constructor: the class only groups the nested record types and is not instantiated.
	 */
	private CommonData() {
	}
	
	/**
	 * Key/value string record. The key must be non-empty, and on load the value must be present,
	 * though it may be an empty string.
	 */
	public static class StringPair implements GPBCStruct {

		public static final boolean DEBUG = false;
    	
		public String key;
		public String val;
    	
		public StringPair() {
		}
		
		public StringPair(String key, String val) {
			this.key = key;
			this.val = val;
		}

		@Override
		public boolean GPBC_Load(CodedInputStream source, boolean suppressError) throws Exception {
			// When errors are suppressed, a null source returns false at once. Otherwise the null
			// fails at readTag inside the try and surfaces as invalidMember.
			if (suppressError && source == null)
				return false;
			try {
				boolean done = false;
				while (!done) {
					int tag = source.readTag();
					switch (CodedInputStream.getTagFieldNumber(tag)) {
					case 0:
						// A zero tag ends the loop. A nonzero tag whose field number is zero is
						// ignored, and reading continues.
						if (tag == 0) done = true;
						break;
					case 1:
						key = source.readString();
						break;
					case 2:
						val = source.readString();
						break;
					default:
						// Unknown field numbers are skipped, so extra fields in the stream do not
						// stop the load.
						source.skipField(tag);
						break;
					}
				}
				
				// The check sits inside the try, so a missing key or value is caught below. Like
				// any read error, it becomes a false return or a fresh invalidMember.
				if (TextUtils.isEmpty(key) || val == null)
					throw GPBCException.invalidMember();
				
				return true;
				
			} catch(Exception e) {
				if (suppressError)
					return false;
				else
					throw GPBCException.invalidMember();
			}
		}

		@Override
		public int computeSaveSize() throws Exception {
			int ret = 0;
			
			// Size and save apply the same key check, so a record that cannot be saved also cannot
			// be sized.
			if (TextUtils.isEmpty(key))
				throw GPBCException.invalidMember();
			ret += CodedOutputStream.computeStringSize(1, key);
			
			ret += CodedOutputStream.computeStringSize(2, val);
			
			return ret;
		}

		@Override
		public boolean GPBC_Save(CodedOutputStream target) {
			try {
				if (TextUtils.isEmpty(key))
					throw GPBCException.invalidMember();
				target.writeString(1, key);
				// A null value is written as an empty string. The saved record therefore still
				// carries field 2 and passes the val != null check when loaded again.
				if (val != null)
					target.writeString(2, val);
				else
					target.writeString(2, "");
				return true;
			} catch (Exception e) {
				// Every failure, including the empty-key check, is reported by returning false
				// rather than throwing.
				return false;
			}
		}
		
		/**
		 * Clears both members. The record then fails the key check in computeSaveSize and
		 * GPBC_Save until it is filled again.
		 */
		public void cleanup() {
			key = null;
			val = null;
		}
		
		/**
		 * Null members print as empty text: key "a" with a null val gives {key = (a) val = ()}.
		 */
		public String log() {
			return String.format("{key = (%s) val = (%s)}", (key != null ? key : ""), (val != null ? val : ""));
		}
	}
	
	/**
	 * Key with a raw byte value. Only the key is required on load.
	 */
	public static class StringBytesPair implements GPBCStruct {

		public static final boolean DEBUG = false;
    	
		public String key;
		public GByteArray val;
		
		@Override
		public boolean GPBC_Load(CodedInputStream source, boolean suppressError) throws Exception {
			if (suppressError && source == null)
				return false;
			try {
				boolean done = false;
				while (!done) {
					int tag = source.readTag();
					switch (CodedInputStream.getTagFieldNumber(tag)) {
					case 0:
						if (tag == 0) done = true;
						break;
					case 1:
						key = source.readString();
						break;
					case 2:
						val = source.readBytes();
						break;
					default:
						source.skipField(tag);
						break;
					}
				}
				
				if (TextUtils.isEmpty(key))
					throw GPBCException.invalidMember();
				
				return true;
				
			} catch(Exception e) {
				if (suppressError)
					return false;
				else
					throw GPBCException.invalidMember();
			}
		}

		@Override
		public int computeSaveSize() throws Exception {
			int ret = 0;
			
			if (TextUtils.isEmpty(key))
				throw GPBCException.invalidMember();
			ret += CodedOutputStream.computeStringSize(1, key);
			
			ret += CodedOutputStream.computeGByteArraySize(2, val);
			
			return ret;
		}

		@Override
		public boolean GPBC_Save(CodedOutputStream target) {
			try {
				if (TextUtils.isEmpty(key))
					throw GPBCException.invalidMember();
				target.writeString(1, key);
				// Field 2 is omitted when val is null, so loading that output leaves val null.
				if (val != null)
					target.writeBytes(2, val);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		
		public String log() {
			// The byte value is rendered as hex through Utils.toHex.
			return String.format("{key = (%s) val = (%s)}", (key != null ? key : ""), (val != null ? Utils.toHex(val.getBytes()) : ""));
		}
	}
	
	/**
	 * Named group of StringPair entries, kept in the order they appear in the stream.
	 */
	public static class Section implements GPBCStruct {

		public static final boolean DEBUG = false;
    	
		public String key;
		public List<StringPair> kvmap;
		
		@Override
		public boolean GPBC_Load(CodedInputStream source, boolean suppressError) throws Exception {
			if (suppressError && source == null)
				return false;
			try {
				// kvmap is replaced on each load, so pairs from an earlier load do not accumulate.
				// Field 2 may repeat, and each occurrence adds one pair.
				kvmap = new LinkedList<StringPair>();
				boolean done = false;
				while (!done) {
					int tag = source.readTag();
					switch (CodedInputStream.getTagFieldNumber(tag)) {
					case 0:
						if (tag == 0) done = true;
						break;
					case 1:
						key = source.readString();
						break;
					case 2:
						StringPair p = new StringPair();
						// If readStruct throws for one pair, the whole section load fails through
						// the catch below.
						source.readStruct(p);
						kvmap.add(p);
						break;
					default:
						source.skipField(tag);
						break;
					}
				}
				
				if (TextUtils.isEmpty(key))
					throw GPBCException.invalidMember();
				
				return true;
				
			} catch(Exception e) {
				if (suppressError)
					return false;
				else
					throw GPBCException.invalidMember();
			}
		}
		
		@Override
		public int computeSaveSize() throws Exception {
			throw GPBCException.notImplementMethod();
		}

		@Override
		public boolean GPBC_Save(CodedOutputStream target) {
			return false;
		}
	}
	
	/**
	 * Top-level record with repeated Section entries in field 1 and section-less StringPair
	 * entries in field 2. It has no required-member check after the loop.
	 */
	public static class IniStruct implements GPBCStruct {

		public static final boolean DEBUG = false;
    	
		public List<Section> sections;
		public List<StringPair> kvmap;
		
		@Override
		public boolean GPBC_Load(CodedInputStream source, boolean suppressError) throws Exception {
			if (suppressError && source == null)
				return false;
			try {
				// Both lists are recreated on each load, so results never mix with an earlier
				// load.
				sections = new LinkedList<Section>();
				kvmap = new LinkedList<StringPair>();
				boolean done = false;
				while (!done) {
					int tag = source.readTag();
					switch (CodedInputStream.getTagFieldNumber(tag)) {
					case 0:
						if (tag == 0) done = true;
						break;
					case 1:
						Section s = new Section();
						source.readStruct(s);
						sections.add(s);
						break;
					case 2:
						StringPair p = new StringPair();
						source.readStruct(p);
						kvmap.add(p);
						break;
					default:
						source.skipField(tag);
						break;
					}
				}
				
				return true;
				
			} catch(Exception e) {
				if (suppressError)
					return false;
				else
					throw GPBCException.invalidMember();
			}
		}
		
		@Override
		public int computeSaveSize() throws Exception {
			throw GPBCException.notImplementMethod();
		}

		@Override
		public boolean GPBC_Save(CodedOutputStream target) {
			return false;
		}
	}
	
	/**
	 * Pair of 32-bit integers, both required. Integer fields let a missing field stay null so it
	 * can be detected after the loop.
	 */
	static public class IndexPair implements GPBCStruct {

		public static final boolean DEBUG = false;
    	
		public Integer primary;
		public Integer subkey;
		
		/**
		 * The constructor is package-private, so instances are created only within this package.
		 */
		IndexPair() {
		}
		
		@Override
		public boolean GPBC_Load(CodedInputStream source, boolean suppressError) throws Exception {
			if (suppressError && source == null)
				return false;
			try {
				boolean done = false;
				while (!done) {
					int tag = source.readTag();
					switch (CodedInputStream.getTagFieldNumber(tag)) {
					case 0:
						if (tag == 0) done = true;
						break;
					case 1:
						primary = source.readInt32();
						break;
					case 2:
						subkey = source.readInt32();
						break;
					default:
						source.skipField(tag);
						break;
					}
				}
				
				// Both fields must have appeared in the stream; a record missing either is
				// rejected.
				if (primary == null || subkey == null)
					throw GPBCException.invalidMember();
				
				return true;
				
			} catch(Exception e) {
				if (suppressError)
					return false;
				else
					throw GPBCException.invalidMember();
			}
		}

		@Override
		public int computeSaveSize() throws Exception {
			int ret = 0;
			
			if (primary == null || subkey == null)
				throw GPBCException.invalidMember();
			ret += CodedOutputStream.computeRawVarint32Size(1, primary);
			ret += CodedOutputStream.computeRawVarint32Size(2, subkey);
			
			return ret;
		}

		@Override
		public boolean GPBC_Save(CodedOutputStream target) {
			try {
				if (primary == null || subkey == null)
					throw GPBCException.invalidMember();
				target.writeInt32(1, primary);
				target.writeInt32(2, subkey);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}
}
