/*
 * Describes pre-installed packages: a timestamp in field 1 and repeated PreInstallItem records in
 * field 2, each holding five optional strings. GPBC_Load fills them from a CodedInputStream.
 * computeSaveSize and GPBC_Save emit only non-null members and non-null items, so the computed
 * size matches what is written. toSerialByteArray produces a separate, simpler DataOutputStream
 * format that keeps only the items.
 */
package com.dratetor.cleancore.cacheclear.data;

import com.dratetor.cleancore.cacheclear.utils.GPBC.CodedInputStream;
import com.dratetor.cleancore.cacheclear.utils.GPBC.CodedOutputStream;
import com.dratetor.cleancore.cacheclear.utils.GPBC.GPBCException;
import com.dratetor.cleancore.cacheclear.utils.GPBC.GPBCStruct;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PreInstallData implements GPBCStruct {
    protected static final String TAG = "trashclear_preinstall";

    public static final boolean DEBUG = false;

	/**
	 * One package entry. None of its five string fields is required, so load performs no member
	 * check and any field absent from the stream stays null.
	 */
	public static class PreInstallItem implements GPBCStruct {

		public static final boolean DEBUG = false;
    	
		public String pkg_name;
    	
		public String soft_name;
    	
		public String soft_desc;
    	
		public String uninstall_remind;
    	
		public String uninstall_type;

		@Override
		public boolean GPBC_Load(CodedInputStream source, boolean suppressError) throws Exception {
			// When errors are suppressed, a null source returns false at once. Otherwise it fails
			// inside the try and surfaces as invalidMember.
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
						pkg_name = source.readString();
						break;
					case 2:
						soft_name = source.readString();
						break;
					case 3:
						soft_desc = source.readString();
						break;
					case 4:
						uninstall_remind = source.readString();
						break;
					case 5:
						uninstall_type = source.readString();
						break;
					default:
						// Unknown fields are skipped, so extra fields do not stop the load.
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
			int ret = 0;
			
			// Each field is counted only when non-null, mirroring GPBC_Save so the size equals the
			// bytes written.
			if (pkg_name != null)
				ret += CodedOutputStream.computeStringSize(1, pkg_name);
			
			if (soft_name != null)
				ret += CodedOutputStream.computeStringSize(2, soft_name);
			
			if (soft_desc != null)
				ret += CodedOutputStream.computeStringSize(3, soft_desc);
			
			if (uninstall_remind != null)
				ret += CodedOutputStream.computeStringSize(4, uninstall_remind);
			
			if (uninstall_type != null)
				ret += CodedOutputStream.computeStringSize(5, uninstall_type);
			
			return ret;
		}

		@Override
		public boolean GPBC_Save(CodedOutputStream target) {
			try {
				if (pkg_name != null)
					target.writeString(1, pkg_name);
				if (soft_name != null)
					target.writeString(2, soft_name);
				if (soft_desc != null)
					target.writeString(3, soft_desc);
				if (uninstall_remind != null)
					target.writeString(4, uninstall_remind);
				if (uninstall_type != null)
					target.writeString(5, uninstall_type);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}
	
	/**
	 * Defaults to 0 and is overwritten only if field 1 appears in the stream.
	 */
	public Long cached_timestamp = 0L;

	 /**
	  * Starts as an empty LinkedList. GPBC_Load replaces it with a new ArrayList, so items held
	  * before a load are discarded.
	  */
	 public List<PreInstallItem> items = new LinkedList<PreInstallData.PreInstallItem>(); 

	@Override
	public boolean GPBC_Load(CodedInputStream source, boolean suppressError) throws Exception {
		if (suppressError && source == null)
			return false;
		try {
			// Replacing the list first means a failed load leaves only the items read before the
			// error.
			items = new ArrayList<PreInstallItem>();
			boolean done = false;
			while (!done) {
				int tag = source.readTag(); 
				switch (CodedInputStream.getTagFieldNumber(tag)) {
				case 0:
					if (tag == 0) done = true;
					break;
				case 1:
					cached_timestamp = source.readInt64();
					break;
				case 2:
					PreInstallItem item = new PreInstallItem();
					source.readStruct(item);
					items.add(item);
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
		int ret = 0;
		
		// These null checks match GPBC_Save: a null timestamp, a null list or a null item adds
		// nothing.
		if (cached_timestamp != null)
			ret += CodedOutputStream.computeRawVarint64Size(1, cached_timestamp);
		
		if (items != null)
			for (Iterator<PreInstallItem> it = items.iterator(); it.hasNext(); ) {
				PreInstallItem item = it.next();
				if (item != null)
					ret += CodedOutputStream.computeStructSize(2, item);
			}
		
		return ret;
	}

	@Override
	public boolean GPBC_Save(CodedOutputStream target) {
		try {
			if (cached_timestamp != null)
				target.writeInt64(1, cached_timestamp);
			
			if (items != null)
				for (Iterator<PreInstallItem> it = items.iterator(); it.hasNext(); ) {
					PreInstallItem item = it.next();
					if (item != null) 
						target.writeStruct(2, item);
				}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

    /**
     * Writes the item count as a 4-byte int, then each item's five strings in field order with
     * writeUTF; the timestamp is not included. For example, one item gives 4 count bytes followed
     * by five length-prefixed strings. writeUTF throws on a null string or on one longer than
     * 65535 encoded bytes, and a null item fails too. Any such error is swallowed, and the method
     * returns null.
     */
    public byte[] toSerialByteArray() {
        byte[] ret = null;
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;
        try {
            // 8192 is only the initial buffer capacity; the stream grows as needed.
            bos = new ByteArrayOutputStream(8192);
            dos = new DataOutputStream(bos);
            dos.writeInt(items.size());
            for (Iterator<PreInstallItem> iter = items.iterator(); iter.hasNext(); ) {
                PreInstallItem ai = iter.next();
                dos.writeUTF(ai.pkg_name);
                dos.writeUTF(ai.soft_name);
                dos.writeUTF(ai.soft_desc);
                dos.writeUTF(ai.uninstall_remind);
                dos.writeUTF(ai.uninstall_type);
            }
            dos.flush();
            ret = bos.toByteArray();
        } catch (Exception e) {
        } finally {
            // Closing is best effort. Errors from close are ignored and do not change the returned
            // array.
            try {
                if (dos != null)
                    dos.close();
                if (bos != null)
                    bos.close();
            } catch (Exception e) {
            }
        }
        return ret;
    }
}
