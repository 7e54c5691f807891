/*
 * Defines the messages exchanged with a cloud query service in a protobuf-style tag/varint wire
 * format, handled through the GPBC codec. An outgoing Request carries a RequestHeader and at least
 * one of three bodies: app lookup, clean-path lookup or language translation. An incoming Response
 * is decoded into a ResponseHeader and the matching body types. Outgoing structs report their
 * encoded length in computeSaveSize and write each non-null field under a fixed field number in
 * GPBC_Save; nested structs are handed to computeStructSize/writeStruct as whole objects. Incoming
 * structs parse in GPBC_Load: they read tags in a loop until a zero tag, dispatch on the field
 * number, skip unknown numbers and descend into nested types through readStruct. Most request
 * types only encode and most response types only decode; Clean_TypeTable does both.
 */
package com.dratetor.cleancore.cacheclear.data;

import com.dratetor.cleancore.cacheclear.data.CommonData.IniStruct;
import com.dratetor.cleancore.cacheclear.data.CommonData.StringPair;
import com.dratetor.cleancore.cacheclear.utils.GPBC;
import com.dratetor.cleancore.cacheclear.utils.GPBC.GByteArray;
import com.dratetor.cleancore.cacheclear.utils.GPBC.GPBCException;
import com.dratetor.cleancore.cacheclear.utils.GPBC.GPBCStruct;
import com.dratetor.cleancore.opti.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 云查询 protobuf structs
 *
 */
public class CloudQueryData {

    public static final boolean DEBUG = false;

    /**
     * The outer class only groups the nested struct types, so it has no instances; the private
     * constructor keeps it that way.
     */
    private CloudQueryData() {

    }

    /**
     * Header that goes first in every Request (field 1) and describes the client build, device and
     * connection; only proto_ver is mandatory, and every other field is written only when
     * non-null.
     */
    public static class RequestHeader implements GPBCStruct {

        public static final boolean DEBUG = false;

        /**
         * Defaults to 11. This is the one field both computeSaveSize and GPBC_Save insist on, so
         * nulling it makes size computation throw and saving return false.
         */
        public Integer proto_ver = 11;
        public Integer method;
        public GByteArray client_id;
        public String imei;
        public Integer uiversion;
        public Integer channel_id;
        public String client_ver;
        public String manufacturer;
        public String model;
        public String sdk_ver;
        public String os_ver;
        /**
         * connect_type and lang start non-null, so they are encoded unless a caller explicitly
         * sets them to null.
         */
        public Integer connect_type = 0;
        public String lang = "zh_cn";
        public String product_id;
        public String ext;
        public String rule_group_id;
        /**
         * Encoded as nested struct field 20. Numbers 17 to 19 are not used by this struct. In
         * protobuf key encoding field 20 gives (20 << 3) | 2 = 162, which needs a two-byte key,
         * while fields 1 to 15 fit in one byte.
         */
        public RequestHeader_LastReqInfo last_reqinfo;

        /**
         * This header is only ever encoded, so decoding is refused with a not-implemented
         * exception rather than silently returning.
         */
        public boolean GPBC_Load(GPBC.CodedInputStream in, boolean bNoException) throws Exception {
            throw GPBCException.notImplementMethod();
        }

        /**
         * Mirrors GPBC_Save field for field, using the same numbers and the same null tests, so
         * the size reported matches the bytes written. If you add a field to one method, add it to
         * the other in the same way.
         */
        public int computeSaveSize() throws Exception {
            int nSaveSize = 0;
            // A missing protocol version is reported by throwing here, while GPBC_Save reports the
            // same condition as false. Callers must handle both styles.
            if (proto_ver == null)
                throw GPBCException.invalidMember();

            if (null != proto_ver) {
                // Integer fields are sized as 32-bit varints and strings through
                // computeStringSize, matching the writeInt32/writeString calls in GPBC_Save.
                nSaveSize += GPBC.CodedOutputStream.computeRawVarint32Size(1, proto_ver);
            }
            if (null != method) {
                nSaveSize += GPBC.CodedOutputStream.computeRawVarint32Size(2, method);
            }
            if (null != client_id) {
                nSaveSize += GPBC.CodedOutputStream.computeGByteArraySize(3, client_id);
            }
            if (null != imei) {
                nSaveSize += GPBC.CodedOutputStream.computeStringSize(4, imei);
            }
            if (null != uiversion) {
                nSaveSize += GPBC.CodedOutputStream.computeRawVarint32Size(5, uiversion);
            }
            if (null != channel_id) {
                nSaveSize += GPBC.CodedOutputStream.computeRawVarint32Size(6, channel_id);
            }
            if (null != client_ver) {
                nSaveSize += GPBC.CodedOutputStream.computeStringSize(7, client_ver);
            }
            if (null != manufacturer) {
                nSaveSize += GPBC.CodedOutputStream.computeStringSize(8, manufacturer);
            }
            if (null != model) {
                nSaveSize += GPBC.CodedOutputStream.computeStringSize(9, model);
            }
            if (null != sdk_ver) {
                nSaveSize += GPBC.CodedOutputStream.computeStringSize(10, sdk_ver);
            }
            if (null != os_ver) {
                nSaveSize += GPBC.CodedOutputStream.computeStringSize(11, os_ver);
            }
            if (null != connect_type) {
                nSaveSize += GPBC.CodedOutputStream.computeRawVarint32Size(12, connect_type);
            }
            if (null != lang) {
                nSaveSize += GPBC.CodedOutputStream.computeStringSize(13, lang);
            }
            if (null != product_id) {
                nSaveSize += GPBC.CodedOutputStream.computeStringSize(14, product_id);
            }
            if (null != ext) {
                nSaveSize += GPBC.CodedOutputStream.computeStringSize(15, ext);
            }
            if (null != rule_group_id) {
                nSaveSize += GPBC.CodedOutputStream.computeStringSize(16, rule_group_id);
            }
            if (null != last_reqinfo) {
                // The nested header info is sized as a struct under field 20, matching the
                // writeStruct(20, ...) call in GPBC_Save.
                nSaveSize += GPBC.CodedOutputStream.computeStructSize(20, last_reqinfo);
            }
            return nSaveSize;
        }

        /**
         * Writes fields in ascending field-number order. Any exception raised inside the try,
         * including the invalidMember thrown for a missing proto_ver and any stream failure, is
         * caught and becomes a false return, so the return value is the only failure signal.
         */
        public boolean GPBC_Save(GPBC.CodedOutputStream out) {
            try {

                // Throwing here lands in the catch below, so a null proto_ver ends as false with
                // nothing written.
                if (null == proto_ver) { throw GPBCException.invalidMember(); }

                // Written unconditionally because the guard above has already ruled out null.
                out.writeInt32(1, proto_ver);
                if (null != method) {
                    out.writeInt32(2, method);
                }
                if (null != client_id) {
                    out.writeBytes(3, client_id);
                }
                if (null != imei) {
                    out.writeString(4, imei);
                }
                if (null != uiversion) {
                    out.writeInt32(5, uiversion);
                }
                if (null != channel_id) {
                    out.writeInt32(6, channel_id);
                }
                if (null != client_ver) {
                    out.writeString(7, client_ver);
                }
                if (null != manufacturer) {
                    out.writeString(8, manufacturer);
                }
                if (null != model) {
                    out.writeString(9, model);
                }
                if (null != sdk_ver) {
                    out.writeString(10, sdk_ver);
                }
                if (null != os_ver) {
                    out.writeString(11, os_ver);
                }
                if (null != connect_type) {
                    out.writeInt32(12, connect_type);
                }
                if (null != lang) {
                    out.writeString(13, lang);
                }
                if (null != product_id) {
                    out.writeString(14, product_id);
                }
                if (null != ext) {
                    out.writeString(15, ext);
                }
                if (null != rule_group_id) {
                    out.writeString(16, rule_group_id);
                }
                if (null != last_reqinfo) {
                    // When last_reqinfo is set it is nested as a whole struct, so its own
                    // GPBC_Save decides which of its fields appear.
                    out.writeStruct(20, last_reqinfo);
                }
                return true;

            } catch (Exception e) {
                return  false;
            }
        }
    }

    /**
     * Optional details of an earlier request (method, size, delay, error code, connection type),
     * carried inside RequestHeader as field 20. It has no required members, so an empty instance
     * sizes to 0 and writes nothing.
     */
    public static class RequestHeader_LastReqInfo implements GPBCStruct {

        public static final boolean DEBUG = false;

        public Integer method;
        public Integer res_size;
        public Integer delay_ms;
        public Integer error_code;
        public Integer connect_type;

        /**
         * Encode-only like its parent header; decoding throws a not-implemented exception.
         */
        public boolean GPBC_Load(GPBC.CodedInputStream in, boolean bNoException) throws Exception {
            throw GPBCException.notImplementMethod();
        }

        /**
         * Adds a 32-bit varint size for each present field 1 to 5. With all five null the result
         * is 0.
         */
        public int computeSaveSize() throws Exception {
            int nSaveSize = 0;

            if (null != method) {
                nSaveSize += GPBC.CodedOutputStream.computeRawVarint32Size(1, method);
            }
            if (null != res_size) {
                nSaveSize += GPBC.CodedOutputStream.computeRawVarint32Size(2, res_size);
            }
            if (null != delay_ms) {
                nSaveSize += GPBC.CodedOutputStream.computeRawVarint32Size(3, delay_ms);
            }
            if (null != error_code) {
                nSaveSize += GPBC.CodedOutputStream.computeRawVarint32Size(4, error_code);
            }
            if (null != connect_type) {
                nSaveSize += GPBC.CodedOutputStream.computeRawVarint32Size(5, connect_type);
            }
            return nSaveSize;
        }

        /**
         * Writes whichever of fields 1 to 5 are set, in order. The try/catch turns a stream
         * failure into false, because no field here can be rejected as invalid.
         */
        public boolean GPBC_Save(GPBC.CodedOutputStream out) {
            try {

                if (null != method) {
                    out.writeInt32(1, method);
                }
                if (null != res_size) {
                    out.writeInt32(2, res_size);
                }
                if (null != delay_ms) {
                    out.writeInt32(3, delay_ms);
                }
                if (null != error_code) {
                    out.writeInt32(4, error_code);
                }
                if (null != connect_type) {
                    out.writeInt32(5, connect_type);
                }
                return true;

            } catch (Exception e) {
                return  false;
            }
        }
    }

    /**
     * Top-level outgoing message: a required header plus one or more bodies, each under its own
     * field number.
     */
    public static class Request implements GPBCStruct {

        public static final boolean DEBUG = false;

        public RequestHeader header;
        public CloudQueryRequestBody cloudquery_body;
        public CleanPathRequestBody clean_body;
        public LangTranslateRequestBody langtranslate_body;

        /**
         * Requests are only built and sent, never parsed, so loading is rejected outright.
         */
        public boolean GPBC_Load(GPBC.CodedInputStream in, boolean bNoException) throws Exception {
            throw GPBCException.notImplementMethod();
        }

        /**
         * Validates first, then sums the header and whichever bodies are present. With header and
         * clean_body set, the size is computeStructSize(1, header) + computeStructSize(8,
         * clean_body).
         */
        public int computeSaveSize() throws Exception {
            int nSaveSize = 0;
            // Rejects a request with no header, or one where all three bodies are null. For
            // example, header set with only langtranslate_body passes, while header set with no
            // body throws invalidMember.
            if (null == header || (null == cloudquery_body && null == clean_body && null == langtranslate_body))
                throw GPBCException.invalidMember();

            if (null != header) {
                nSaveSize += GPBC.CodedOutputStream.computeStructSize(1, header);
            }
            if (null != cloudquery_body) {
                // Bodies use field numbers 2, 8 and 12. Response reads its matching bodies from
                // the same three numbers.
                nSaveSize += GPBC.CodedOutputStream.computeStructSize(2, cloudquery_body);
            }
            if (null != clean_body) {
                nSaveSize += GPBC.CodedOutputStream.computeStructSize(8, clean_body);
            }
            if (null != langtranslate_body) {
                nSaveSize += GPBC.CodedOutputStream.computeStructSize(12, langtranslate_body);
            }
            return nSaveSize;
        }

        /**
         * Writes the header and then each non-null body in field order. More than one body may be
         * present, and each one is written.
         */
        public boolean GPBC_Save(GPBC.CodedOutputStream out) {
            try {

                // Same rule as computeSaveSize, but reported as a plain false with no exception
                // and nothing written to the stream.
                if (null == header || (null == cloudquery_body && null == clean_body && null == langtranslate_body)) { return false; }

                if (null != header) {
                    out.writeStruct(1, header);
                }
                if (null != cloudquery_body) {
                    out.writeStruct(2, cloudquery_body);
                }
                if (null != clean_body) {
                    out.writeStruct(8, clean_body);
                }
                if (null != langtranslate_body) {
                    out.writeStruct(12, langtranslate_body);
                }
                return true;

            } catch (Exception e) {
                return  false;
            }
        }
    }

    /**
     * Body of an app lookup request: a list of app descriptors, each written as one occurrence of
     * repeated field 1.
     */
    public static class CloudQueryRequestBody implements GPBCStruct {

        public static final boolean DEBUG = false;

        /**
         * Starts as an empty list so callers can append directly. An empty or null list
         * contributes zero bytes.
         */
        public List<CloudQueryRequestBody_AppInfo> appinfos = new ArrayList<>();

        public boolean GPBC_Load(GPBC.CodedInputStream in, boolean bNoException) throws Exception {
            throw GPBCException.notImplementMethod();
        }

        /**
         * Sums one struct size per non-null entry. Null entries are skipped here and in GPBC_Save
         * alike, so the count and the output stay consistent.
         */
        public int computeSaveSize() throws Exception {
            int nSaveSize = 0;
            if (null != appinfos) {
                for (CloudQueryRequestBody_AppInfo struct : appinfos) {
                    if (null != struct) {
                        nSaveSize += GPBC.CodedOutputStream.computeStructSize(1, struct);
                    }
                }
            }
            return nSaveSize;
        }

        /**
         * Writes the entries in list order, each as its own field-1 struct. The first failing
         * entry ends the loop and the method returns false; entries already written stay in the
         * stream.
         */
        public boolean GPBC_Save(GPBC.CodedOutputStream out) {
            try {

                if (null != appinfos) {
                    for (CloudQueryRequestBody_AppInfo struct : appinfos) {
                        if (null != struct) {
                            out.writeStruct(1, struct);
                        }
                    }
                }
                return true;

            } catch (Exception e) {
                return  false;
            }
        }
    }

    /**
     * One app in a lookup request: its id is required for saving, and version code, package name
     * and a 64-bit flag value are optional.
     */
    public static class CloudQueryRequestBody_AppInfo implements GPBCStruct {

        public static final boolean DEBUG = false;

        public Integer id;
        public Integer version_code;
        public String pkg_name;
        /**
         * resflag is a 64-bit value carried under field number 1000. In protobuf key encoding that
         * is (1000 << 3) = 8000 plus the wire type, which needs a two-byte key.
         */
        public Long resflag;

        public boolean GPBC_Load(GPBC.CodedInputStream in, boolean bNoException) throws Exception {
            throw GPBCException.notImplementMethod();
        }

        /**
         * Sums only the non-null fields; the requirement that id be present is enforced in
         * GPBC_Save.
         */
        public int computeSaveSize() throws Exception {
            int nSaveSize = 0;
            if (null != id) {
                nSaveSize += GPBC.CodedOutputStream.computeRawVarint32Size(1, id);
            }
            if (null != version_code) {
                nSaveSize += GPBC.CodedOutputStream.computeRawVarint32Size(5, version_code);
            }
            if (null != pkg_name) {
                nSaveSize += GPBC.CodedOutputStream.computeStringSize(6, pkg_name);
            }
            if (null != resflag) {
                // Sized as a 64-bit varint under field 1000, matching writeInt64(1000, ...) below.
                nSaveSize += GPBC.CodedOutputStream.computeRawVarint64Size(1000, resflag);
            }
            return nSaveSize;
        }

        public boolean GPBC_Save(GPBC.CodedOutputStream out) {
            try {

                // A missing id raises invalidMember, which the catch converts into false before
                // anything is written.
                if (null == id) { throw GPBCException.invalidMember(); }

                out.writeInt32(1, id);
                if (null != version_code) {
                    out.writeInt32(5, version_code);
                }
                if (null != pkg_name) {
                    out.writeString(6, pkg_name);
                }
                if (null != resflag ){
                    // A Long goes through writeInt64, so values above the 32-bit range keep their
                    // full width.
                    out.writeInt64(1000,resflag);
                }
                return true;

            } catch (Exception e) {
                return  false;
            }
        }
    }

    /**
     * Status header read from a Response. It is decode-only: sizing throws, and saving returns
     * false.
     */
    public static class ResponseHeader implements GPBCStruct {

        public static final boolean DEBUG = false;

        /**
         * Starts at 3 and is replaced only after a successful parse, so a failed or skipped load
         * leaves 3 in place.
         */
        public Integer error_code = 3;

        /**
         * Reads tags until a zero tag ends the message. It keeps the last value seen for field 1
         * and treats the whole load as invalid if field 1 never appears.
         */
        public boolean GPBC_Load(GPBC.CodedInputStream in, boolean bNoException) throws Exception {
            // With bNoException set, a null stream returns false at once. Without it, the null
            // stream fails inside the try at readTag and surfaces as invalidMember.
            if (bNoException && null == in) {
                return false;
            }
            boolean  bRead = false;
            // Collects the value in a local so error_code is overwritten only after the full
            // message has parsed and field 1 was found.
            Integer nErrorCode = null;
            try {
                for (; !bRead;) {
                    int nTag = in.readTag();
                    switch (GPBC.CodedInputStream.getTagFieldNumber(nTag)) {
                        case 0:
                            // Only a zero tag ends the loop. A non-zero tag whose field number
                            // decodes to 0 just breaks out of the switch, and the next tag is
                            // read.
                            if (nTag == 0)
                                bRead = true;
                            break;
                        case 1:
                            // If field 1 is repeated, each later value replaces the earlier one,
                            // so the last occurrence wins.
                            nErrorCode = in.readInt32();
                            break;
                        default:
                            // Unknown field numbers are skipped through the stream, so extra
                            // fields in the message do not stop the parse.
                            in.skipField(nTag);
                            break;
                    }
                }
                // A message with no field 1 is rejected, even though the default of 3 would
                // otherwise remain.
                if (null == nErrorCode) {
                    throw GPBCException.invalidMember();
                }
                this.error_code = nErrorCode;
            } catch (Exception e) {
                // Any failure in the try block is reported uniformly: if exceptions are allowed it
                // is rethrown as a generic invalidMember, dropping the original cause; otherwise
                // the method returns false.
                if (!bNoException) {
                    throw GPBCException.invalidMember();
                }
                return false;
            }
            return true;
        }

        public int computeSaveSize() throws Exception {
            throw GPBCException.notImplementMethod();
        }

        public boolean GPBC_Save(GPBC.CodedOutputStream out) {
            return false;
        }
    }

    /**
     * Top-level incoming message. Its header and bodies use the same field numbers as Request (1,
     * 2, 8, 12), and each part is filled only if its field appears.
     */
    public static class Response implements GPBCStruct {

        public static final boolean DEBUG = false;

        public ResponseHeader header;
        public CloudQueryResponseBody cloudquery_body;
        public CleanPathResponseBody clean_body;
        public LangTranslateResponseBody langtranslate_body;

        /**
         * Parses until the zero tag and creates a fresh child object for each occurrence of a
         * known field before delegating to readStruct. A repeated field replaces the earlier
         * object, and absent fields keep whatever the instance held before (null for a new
         * Response).
         */
        public boolean GPBC_Load(GPBC.CodedInputStream in, boolean bNoException) throws Exception {
            if (bNoException && null == in) {
                return false;
            }
            boolean  bRead = false;
            try {
                for (; !bRead;) {
                    int nTag = in.readTag();
                    switch (GPBC.CodedInputStream.getTagFieldNumber(nTag)) {
                        case 0:
                            if (nTag == 0)
                                bRead = true;
                            break;
                        case 1:
                            // A new ResponseHeader is created each time field 1 appears, so
                            // error_code starts from its default of 3 until that header's own load
                            // succeeds.
                            this.header = new ResponseHeader();
                            in.readStruct(this.header);
                            break;
                        case 2:
                            this.cloudquery_body = new CloudQueryResponseBody();
                            in.readStruct(this.cloudquery_body);
                            break;
                        case 8:
                            this.clean_body = new CleanPathResponseBody();
                            in.readStruct(this.clean_body);
                            break;
                        case 12:
                            this.langtranslate_body = new LangTranslateResponseBody();
                            in.readStruct(this.langtranslate_body);
                            break;
                        default:
                            in.skipField(nTag);
                            break;
                    }
                }
            } catch (Exception e) {
                // Errors from any nested readStruct propagate to this catch and become either
                // invalidMember or a false return for the whole Response.
                if (!bNoException) {
                    throw GPBCException.invalidMember();
                }
                return false;
            }
            return true;
        }

        public int computeSaveSize() throws Exception {
            throw GPBCException.notImplementMethod();
        }

        public boolean GPBC_Save(GPBC.CodedOutputStream out) {
            return false;
        }
    }

    /**
     * Body of an app lookup reply: a repeated list of per-app results (field 1) and an optional
     * extension string (field 3).
     */
    public static class CloudQueryResponseBody implements GPBCStruct {

        public static final boolean DEBUG = false;

        public List<CloudQueryResponseBody_AppInfo> appinfos;


        public String ext;

        public boolean GPBC_Load(GPBC.CodedInputStream in, boolean bNoException) throws Exception {
            if (bNoException && null == in) {
                return false;
            }
            boolean  bRead = false;
            try {
                // The list is recreated at the start of every load, so a reused instance does not
                // keep entries from an earlier message. After a load it is empty, not null, when
                // no field 1 is present.
                appinfos = new ArrayList<CloudQueryResponseBody_AppInfo>();
                for (; !bRead;) {
                    int nTag = in.readTag();
                    switch (GPBC.CodedInputStream.getTagFieldNumber(nTag)) {
                        case 0:
                            if (nTag == 0)
                                bRead = true;
                            break;
                        case 1:
                            // Each occurrence of field 1 becomes one list element, appended in
                            // stream order.
                            CloudQueryResponseBody_AppInfo struct = new CloudQueryResponseBody_AppInfo();
                            in.readStruct(struct);
                            if (null == appinfos) {
                                appinfos = new ArrayList<CloudQueryResponseBody_AppInfo>();
                            }
                            appinfos.add(struct);
                            break;
                        case 3:
                            // Field 3 is a plain string; if it repeats, the last occurrence wins.
                            this.ext = in.readString();
                            break;
                        default:
                            in.skipField(nTag);
                            break;
                    }
                }
            } catch (Exception e) {
                if (!bNoException) {
                    throw GPBCException.invalidMember();
                }
                return false;
            }
            return true;
        }

        public int computeSaveSize() throws Exception {
            throw GPBCException.notImplementMethod();
        }

        public boolean GPBC_Save(GPBC.CodedOutputStream out) {
            return false;
        }
    }

    /**
     * Result for one queried app: id, two raw byte hashes, level values, an upload flag, optional
     * clean info (field 28) and an IniStruct extension (field 27).
     */
    public static class CloudQueryResponseBody_AppInfo implements GPBCStruct {

        public static final boolean DEBUG = false;

        public Integer id;
        public GByteArray mf_sha1;
        public GByteArray sha1;
        public Integer level;
        public Integer sublevel;
        /**
         * upload is a primitive boolean, so it reads as false when field 6 is absent, while the
         * Integer fields stay null in that case.
         */
        public boolean upload;
        public CloudQueryResponseBody_CleanInfo clean_info;
        public IniStruct ext_ini;

        public boolean GPBC_Load(GPBC.CodedInputStream in, boolean bNoException) throws Exception {
            if (bNoException && null == in) {
                return false;
            }
            boolean  bRead = false;
            try {
                for (; !bRead;) {
                    int nTag = in.readTag();
                    switch (GPBC.CodedInputStream.getTagFieldNumber(nTag)) {
                        case 0:
                            if (nTag == 0)
                                bRead = true;
                            break;
                        case 1:
                            this.id = in.readInt32();
                            break;
                        case 2:
                            // The byte fields are stored as read, with no length check, unlike the
                            // 16-byte rule applied to path hashes in Clean_RootPath and
                            // Clean_SubPath.
                            this.mf_sha1 = in.readBytes();
                            break;
                        case 3:
                            this.sha1 = in.readBytes();
                            break;
                        case 4:
                            this.level = in.readInt32();
                            break;
                        case 5:
                            this.sublevel = in.readInt32();
                            break;
                        case 6:
                            this.upload = in.readBool();
                            break;
                        // Fields 27 and 28 are handled out of numeric order in the switch. Each
                        // occurrence builds a fresh nested object and loads it through readStruct.
                        case 27:
                            this.ext_ini = new IniStruct();
                            in.readStruct(this.ext_ini);
                            break;
                        case 28:
                            this.clean_info = new CloudQueryResponseBody_CleanInfo();
                            in.readStruct(this.clean_info);
                            break;
                        default:
                            in.skipField(nTag);
                            break;
                    }
                }
            } catch (Exception e) {
                if (!bNoException) {
                    throw GPBCException.invalidMember();
                }
                return false;
            }
            return true;
        }

        public int computeSaveSize() throws Exception {
            throw GPBCException.notImplementMethod();
        }

        public boolean GPBC_Save(GPBC.CodedOutputStream out) {
            return false;
        }
    }

    /**
     * Clean info attached to an app result: a repeated list of root path entries under field 1.
     */
    public static class CloudQueryResponseBody_CleanInfo implements GPBCStruct {

        public static final boolean DEBUG = false;

        public List<Clean_RootPath> path_infos;

        public boolean GPBC_Load(GPBC.CodedInputStream in, boolean bNoException) throws Exception {
            if (bNoException && null == in) {
                return false;
            }
            boolean  bRead = false;
            try {
                // Reset before parsing, so the list is empty rather than null when the message
                // carries no paths.
                path_infos = new ArrayList<Clean_RootPath>();
                for (; !bRead;) {
                    int nTag = in.readTag();
                    switch (GPBC.CodedInputStream.getTagFieldNumber(nTag)) {
                        case 0:
                            if (nTag == 0)
                                bRead = true;
                            break;
                        case 1:
                            // Each root path is parsed into its own Clean_RootPath, which enforces
                            // the 16-byte hash rule. A bad entry fails this whole load.
                            Clean_RootPath struct = new Clean_RootPath();
                            in.readStruct(struct);
                            if (null == path_infos) {
                                path_infos = new ArrayList<Clean_RootPath>();
                            }
                            path_infos.add(struct);
                            break;
                        default:
                            in.skipField(nTag);
                            break;
                    }
                }
            } catch (Exception e) {
                if (!bNoException) {
                    throw GPBCException.invalidMember();
                }
                return false;
            }
            return true;
        }

        public int computeSaveSize() throws Exception {
            throw GPBCException.notImplementMethod();
        }

        public boolean GPBC_Save(GPBC.CodedOutputStream out) {
            return false;
        }
    }

    /**
     * Body of a clean-path lookup request: repeated path queries (field 1), repeated string-pair
     * extensions (field 2) and an optional 64-bit timestamp (field 3).
     */
    public static class CleanPathRequestBody implements GPBCStruct {

        public static final boolean DEBUG = false;

        /**
         * Both lists start empty so callers can append at once. Empty lists add nothing to the
         * size or the output.
         */
        public List<Clean_PathAsk> path_asks = new ArrayList<>();
        public List<StringPair> exts = new ArrayList<>();
        public Long type_table_timestamp;

        public boolean GPBC_Load(GPBC.CodedInputStream in, boolean bNoException) throws Exception {
            throw GPBCException.notImplementMethod();
        }

        /**
         * Sums, in order, one struct size per non-null path query, one per non-null extension
         * pair, and the 64-bit varint size of the timestamp when it is set. GPBC_Save writes the
         * same sequence.
         */
        public int computeSaveSize() throws Exception {
            int nSaveSize = 0;
            if (null != path_asks) {
                for (Clean_PathAsk struct : path_asks) {
                    if (null != struct) {
                        nSaveSize += GPBC.CodedOutputStream.computeStructSize(1, struct);
                    }
                }
            }
            if (null != exts) {
                for (StringPair struct : exts) {
                    if (null != struct) {
                        nSaveSize += GPBC.CodedOutputStream.computeStructSize(2, struct);
                    }
                }
            }
            if (null != type_table_timestamp) {
                nSaveSize += GPBC.CodedOutputStream.computeRawVarint64Size(3, type_table_timestamp);
            }
            return nSaveSize;
        }

        /**
         * Writes path queries, then extensions, then the timestamp. A failure part way through
         * returns false with the earlier fields already in the stream.
         */
        public boolean GPBC_Save(GPBC.CodedOutputStream out) {
            try {

                if (null != path_asks) {
                    for (Clean_PathAsk struct : path_asks) {
                        if (null != struct) {
                            out.writeStruct(1, struct);
                        }
                    }
                }
                if (null != exts) {
                    for (StringPair struct : exts) {
                        if (null != struct) {
                            out.writeStruct(2, struct);
                        }
                    }
                }
                if (null != type_table_timestamp) {
                    out.writeInt64(3, type_table_timestamp);
                }
                return true;

            } catch (Exception e) {
                return  false;
            }
        }
    }

    /**
     * One path query: an optional path string (field 2), id (field 3) and timestamp (field 4).
     * Field number 1 is not used.
     */
    public static class Clean_PathAsk implements GPBCStruct {

        public static final boolean DEBUG = false;

        public String path;
        public Integer path_id;
        public Long timestamp;

        public boolean GPBC_Load(GPBC.CodedInputStream in, boolean bNoException) throws Exception {
            throw GPBCException.notImplementMethod();
        }

        /**
         * Each present field adds its own size. An instance with all three null sizes to 0 and
         * writes nothing.
         */
        public int computeSaveSize() throws Exception {
            int nSaveSize = 0;
            if (null != path) {
                nSaveSize += GPBC.CodedOutputStream.computeStringSize(2, path);
            }
            if (null != path_id) {
                nSaveSize += GPBC.CodedOutputStream.computeRawVarint32Size(3, path_id);
            }
            if (null != timestamp) {
                nSaveSize += GPBC.CodedOutputStream.computeRawVarint64Size(4, timestamp);
            }
            return nSaveSize;
        }

        /**
         * Writes the same three optional fields in numeric order; only a stream failure produces
         * false.
         */
        public boolean GPBC_Save(GPBC.CodedOutputStream out) {
            try {

                if (null != path) {
                    out.writeString(2, path);
                }
                if (null != path_id) {
                    out.writeInt32(3, path_id);
                }
                if (null != timestamp) {
                    out.writeInt64(4, timestamp);
                }
                return true;

            } catch (Exception e) {
                return  false;
            }
        }
    }

    /**
     * Body of a clean-path reply: repeated answers (field 1), repeated extension pairs (field 2)
     * and an optional type table (field 3).
     */
    public static class CleanPathResponseBody implements GPBCStruct {

        public static final boolean DEBUG = false;

        public List<Clean_PathAns> paths;
        public List<StringPair> exts;
        public Clean_TypeTable type_table;

        public boolean GPBC_Load(GPBC.CodedInputStream in, boolean bNoException) throws Exception {
            if (bNoException && null == in) {
                return false;
            }
            boolean  bRead = false;
            try {
                // Both lists are recreated at the start of each load, so after a successful parse
                // they are non-null even when empty. type_table keeps its previous value (null on
                // a new instance) if field 3 is absent.
                paths = new ArrayList<>();
                exts = new ArrayList<>();
                for (; !bRead;) {
                    int nTag = in.readTag();
                    switch (GPBC.CodedInputStream.getTagFieldNumber(nTag)) {
                        case 0:
                            if (nTag == 0)
                                bRead = true;
                            break;
                        case 1:
                            // Each field-1 occurrence is parsed into a new answer and appended in
                            // stream order.
                            Clean_PathAns struct = new Clean_PathAns();
                            in.readStruct(struct);
                            paths.add(struct);
                            break;
                        case 2:
                            StringPair struct1 = new StringPair();
                            in.readStruct(struct1);
                            exts.add(struct1);
                            break;
                        case 3:
                            // A repeated field 3 replaces the earlier table, so the last
                            // occurrence wins.
                            this.type_table = new Clean_TypeTable();
                            in.readStruct(this.type_table);
                            break;
                        default:
                            in.skipField(nTag);
                            break;
                    }
                }

            } catch (Exception e) {
                if (!bNoException) {
                    throw GPBCException.invalidMember();
                }
                return false;
            }
            return true;
        }

        public int computeSaveSize() throws Exception {
            throw GPBCException.notImplementMethod();
        }

        public boolean GPBC_Save(GPBC.CodedOutputStream out) {
            return false;
        }
    }

    /**
     * Answer to one path query: an id (field 1) and the root path entries found for it (repeated
     * field 2). The same Clean_RootPath type sits under field 1 inside
     * CloudQueryResponseBody_CleanInfo.
     */
    public static class Clean_PathAns implements GPBCStruct {

        public static final boolean DEBUG = false;

        public Integer id;
        public List<Clean_RootPath> path_infos;

        public boolean GPBC_Load(GPBC.CodedInputStream in, boolean bNoException) throws Exception {
            if (bNoException && null == in) {
                return false;
            }
            boolean  bRead = false;
            try {
                // path_infos is reset before the loop, so it is empty, not null, when no field 2
                // appears; id stays null in that case only if it was null before.
                path_infos = new ArrayList<Clean_RootPath>();
                for (; !bRead;) {
                    int nTag = in.readTag();
                    switch (GPBC.CodedInputStream.getTagFieldNumber(nTag)) {
                        case 0:
                            if (nTag == 0)
                                bRead = true;
                            break;
                        case 1:
                            this.id = in.readInt32();
                            break;
                        case 2:
                            Clean_RootPath struct = new Clean_RootPath();
                            in.readStruct(struct);
                            // Entries are appended in stream order. A nested parse failure ends
                            // the loop and fails this answer.
                            path_infos.add(struct);
                            break;
                        default:
                            in.skipField(nTag);
                            break;
                    }
                }
            } catch (Exception e) {
                if (!bNoException) {
                    throw GPBCException.invalidMember();
                }
                return false;
            }
            return true;
        }

        public int computeSaveSize() throws Exception {
            throw GPBCException.notImplementMethod();
        }

        public boolean GPBC_Save(GPBC.CodedOutputStream out) {
            return false;
        }
    }

    /**
     * Table of description strings with a timestamp. It is both decoded (from a clean-path reply)
     * and encodable, with desc as repeated field 1 and timestamp under field 100.
     */
    public static class Clean_TypeTable implements GPBCStruct {

        public static final boolean DEBUG = false;

        /**
         * The defaults let an unloaded table still be saved: with desc empty and timestamp 0, only
         * field 100 with value 0 is written.
         */
        public List<String> desc = new ArrayList<String>();
        public Long timestamp = 0L;

        public boolean GPBC_Load(GPBC.CodedInputStream in, boolean bNoException) throws Exception {
            if (bNoException && null == in) {
                return false;
            }
            boolean  bRead = false;
            try {
                // Only desc is reset at load time. timestamp keeps its earlier value if field 100
                // is missing from the new message.
                desc = new ArrayList<String>();
                for (; !bRead;) {
                    int nTag = in.readTag();
                    switch (GPBC.CodedInputStream.getTagFieldNumber(nTag)) {
                        case 0:
                            if (nTag == 0)
                                bRead = true;
                            break;
                        case 1: {
                            String sValue = in.readString();
                            // Null strings are not added, so desc never holds null from a load.
                            if (null != sValue) {
                                desc.add(sValue);
                            }
                            break;
                        }
                        case 100:
                            this.timestamp = in.readInt64();
                            break;
                        default:
                            in.skipField(nTag);
                            break;
                    }
                }
            } catch (Exception e) {
                if (!bNoException) {
                    throw GPBCException.invalidMember();
                }
                return false;
            }
            return true;
        }

        /**
         * Writes each non-null description as its own field-1 string in list order, then the
         * timestamp as field 100, the same layout GPBC_Load reads.
         */
        public boolean GPBC_Save(GPBC.CodedOutputStream out) {
            try {

                if (null != desc) {
                    for (String sValue : desc) {
                        if (null != sValue) {
                            out.writeString(1, sValue);
                        }
                    }
                }
                if (null != timestamp) {
                    out.writeInt64(100, timestamp);
                }
                return true;

            } catch (Exception e) {
                return  false;
            }
        }

        /**
         * Follows GPBC_Save exactly: one string size per non-null desc entry plus the 64-bit
         * varint size of timestamp when it is non-null.
         */
        public int computeSaveSize() throws Exception {
            int nSaveSize = 0;
            if (null != desc) {
                for (String sValue : desc) {
                    if (null != sValue) {
                        nSaveSize += GPBC.CodedOutputStream.computeStringSize(1, sValue);
                    }
                }
            }
            if (null != timestamp) {
                nSaveSize += GPBC.CodedOutputStream.computeRawVarint64Size(100, timestamp);
            }
            return nSaveSize;
        }
    }

    /**
     * One root path entry in a clean result: 16-byte path hashes (repeated field 1), attributes
     * (field 2), package names (repeated field 3), app type and name (fields 4 and 6), sub-paths
     * (repeated field 5) and a timestamp (field 100).
     */
    public static class  Clean_RootPath implements GPBCStruct {

        public static final boolean DEBUG = false;

        public List<GByteArray> root_path_md5;
        public Clean_PathAttribute attr;
        public List<String> packages;
        /**
         * These scalar defaults are not reapplied by GPBC_Load, so a reused instance keeps old
         * values for any of fields 4, 6 or 100 that the new message omits.
         */
        public Integer app_type = 0;
        public String app_name = "";
        public List<Clean_SubPath> subpaths;
        public Long timestamp = 0L;

        public boolean GPBC_Load(GPBC.CodedInputStream in, boolean bNoException) throws Exception {
            if (bNoException && null == in) {
                return false;
            }
            boolean  bRead = false;
            try {
                // The lists and attr are rebuilt before reading. attr therefore holds a default
                // Clean_PathAttribute (path_id -1, empty desc) even when field 2 never appears.
                root_path_md5 = new ArrayList<GPBC.GByteArray>();
                packages = new ArrayList<String>();
                subpaths = new ArrayList<Clean_SubPath>();
                attr = new Clean_PathAttribute();
                for (; !bRead;) {
                    int nTag = in.readTag();
                    switch (GPBC.CodedInputStream.getTagFieldNumber(nTag)) {
                        case 0:
                            if (nTag == 0)
                                bRead = true;
                            break;
                        case 1: {
                            GByteArray arrayValue = in.readBytes();
                            // Every hash entry must be exactly 16 bytes. For example, a 20-byte
                            // value raises invalidMember, failing the whole load, while hashes
                            // appended before it remain in root_path_md5.
                            if (arrayValue.length() != 16) {
                                throw GPBCException.invalidMember();
                            }
                            root_path_md5.add(arrayValue);
                            break;
                        }
                        case 2:
                            // A field-2 occurrence replaces the default attribute object.
                            // Attribute fields absent from the nested message keep the defaults of
                            // the new instance.
                            this.attr = new Clean_PathAttribute();
                            in.readStruct(this.attr);
                            break;
                        case 3: {
                            String sValue = in.readString();
                            // Null package strings are dropped, matching how Clean_TypeTable
                            // treats its strings.
                            if (null != sValue) {
                                packages.add(sValue);
                            }
                            break;
                        }
                        case 4:
                            this.app_type = in.readInt32();
                            break;
                        case 5: {
                            // Each sub-path is parsed into its own Clean_SubPath, which applies
                            // the same 16-byte rule to its hashes. A bad sub-path fails this root
                            // path too.
                            Clean_SubPath struct = new Clean_SubPath();
                            in.readStruct(struct);
                            subpaths.add(struct);
                            break;
                        }
                        case 6:
                            this.app_name = in.readString();
                            break;
                        case 100:
                            this.timestamp = in.readInt64();
                            break;
                        default:
                            in.skipField(nTag);
                            break;
                    }
                }
            } catch (Exception e) {
                if (!bNoException) {
                    throw GPBCException.invalidMember();
                }
                return false;
            }
            return true;
        }

        public int computeSaveSize() throws Exception {
            throw GPBCException.notImplementMethod();
        }

        public boolean GPBC_Save(GPBC.CodedOutputStream out) {
            return false;
        }
    }

    /**
     * A sub-path under a root path: 16-byte hashes (repeated field 1), attributes (field 2) and an
     * advice value (field 4). Field number 3 is not handled and is skipped as unknown.
     */
    public static class  Clean_SubPath implements GPBCStruct {

        public static final boolean DEBUG = false;

        public List<GByteArray> sub_path_md5;
        public Clean_PathAttribute attr;
        /**
         * Defaults to 0, and GPBC_Load does not reset it, so it keeps a prior value if field 4 is
         * absent.
         */
        public Integer uninstalled_advice = 0;

        public boolean GPBC_Load(GPBC.CodedInputStream in, boolean bNoException) throws Exception {
            if (bNoException && null == in) {
                return false;
            }
            boolean  bRead = false;
            try {
                sub_path_md5 = new ArrayList<GPBC.GByteArray>();
                // Like Clean_RootPath, the hash list and a default attribute object are created
                // before the loop, so neither is null after a load that reached the loop.
                attr = new Clean_PathAttribute();
                for (; !bRead;) {
                    int nTag = in.readTag();
                    switch (GPBC.CodedInputStream.getTagFieldNumber(nTag)) {
                        case 0:
                            if (nTag == 0)
                                bRead = true;
                            break;
                        case 1: {
                            GByteArray arrayValue = in.readBytes();
                            // Rejects any hash that is not exactly 16 bytes. The exception goes to
                            // the catch, which fails the load either by throwing or by returning
                            // false.
                            if (arrayValue.length() != 16) {
                                throw GPBCException.invalidMember();
                            }
                            sub_path_md5.add(arrayValue);
                            break;
                        }
                        case 2:
                            this.attr = new Clean_PathAttribute();
                            in.readStruct(this.attr);
                            break;
                        case 4:
                            this.uninstalled_advice = in.readInt32();
                            break;
                        default:
                            in.skipField(nTag);
                            break;
                    }
                }
            } catch (Exception e) {
                if (!bNoException) {
                    throw GPBCException.invalidMember();
                }
                return false;
            }
            return true;
        }

        public int computeSaveSize() throws Exception {
            throw GPBCException.notImplementMethod();
        }

        public boolean GPBC_Save(GPBC.CodedOutputStream out) {
            return false;
        }
    }

    /**
     * Attributes shared by root paths and sub-paths: several integer codes, a description, a path
     * id, a status and repeated string-pair extensions (field 7).
     */
    public static class  Clean_PathAttribute implements GPBCStruct {

        public static final boolean DEBUG = false;

        public Integer file_type = 0;
        public Integer clean_type = 0;
        public Integer clean_advice_template_id = 0;
        public String desc = "";
        /**
         * path_id defaults to -1 rather than 0, so an explicit 0 read from field 5 can be told
         * apart from an absent field.
         */
        public Integer path_id = -1;
        public Integer status = 0;
        public List<StringPair> exts;

        public boolean GPBC_Load(GPBC.CodedInputStream in, boolean bNoException) throws Exception {
            if (bNoException && null == in) {
                return false;
            }
            boolean  bRead = false;
            try {
                // Only exts is reset on load. The scalar fields keep their defaults or earlier
                // values when the message omits them.
                exts = new ArrayList<StringPair>();
                for (; !bRead;) {
                    int nTag = in.readTag();
                    switch (GPBC.CodedInputStream.getTagFieldNumber(nTag)) {
                        case 0:
                            if (nTag == 0)
                                bRead = true;
                            break;
                        case 1:
                            this.file_type = in.readInt32();
                            break;
                        case 2:
                            this.clean_type = in.readInt32();
                            break;
                        case 3:
                            this.clean_advice_template_id = in.readInt32();
                            break;
                        case 4:
                            this.desc = in.readString();
                            break;
                        case 5:
                            this.path_id = in.readInt32();
                            break;
                        case 6:
                            this.status = in.readInt32();
                            break;
                        case 7: {
                            // Each field-7 occurrence becomes a new StringPair appended to exts in
                            // stream order.
                            StringPair struct = new StringPair();
                            in.readStruct(struct);
                            exts.add(struct);
                            break;
                        }
                        default:
                            in.skipField(nTag);
                            break;
                    }
                }
            } catch (Exception e) {
                if (!bNoException) {
                    throw GPBCException.invalidMember();
                }
                return false;
            }
            return true;
        }

        public int computeSaveSize() throws Exception {
            throw GPBCException.notImplementMethod();
        }

        public boolean GPBC_Save(GPBC.CodedOutputStream out) {
            return false;
        }
    }

    /**
     * Body of a translation request: repeated translation asks plus repeated string-pair
     * extensions, both starting as empty lists.
     */
    public static class  LangTranslateRequestBody implements GPBCStruct {

        public static final boolean DEBUG = false;

        public List<LangTranslateAsk> trans_asks = new ArrayList<>();
        public List<StringPair> exts = new ArrayList<>();

        public boolean GPBC_Load(GPBC.CodedInputStream in, boolean bNoException) throws Exception {
            throw GPBCException.notImplementMethod();
        }

        /**
         * Sums one struct size per non-null ask under field 1 and one per non-null extension pair
         * under field 2.
         */
        public int computeSaveSize() throws Exception {
            int nSaveSize = 0;
            if (null != trans_asks) {
                for (LangTranslateAsk struct : trans_asks) {
                    if (null != struct) {
                        nSaveSize += GPBC.CodedOutputStream.computeStructSize(1, struct);
                    }
                }
            }
            if (null != exts) {
                for (StringPair struct : exts) {
                    if (null != struct) {
                        nSaveSize += GPBC.CodedOutputStream.computeStructSize(2, struct);
                    }
                }
            }
            return nSaveSize;
        }

        /**
         * Writes the asks as field 1 and then the extension pairs under field 10, the number
         * LangTranslateResponseBody reads its extensions from.
         */
        public boolean GPBC_Save(GPBC.CodedOutputStream out) {
            try {

                if (null != trans_asks) {
                    for (LangTranslateAsk struct : trans_asks) {
                        if (null != struct) {
                            out.writeStruct(1, struct);
                        }
                    }
                }
                if (null != exts) {
                    for (StringPair struct : exts) {
                        if (null != struct) {
                            out.writeStruct(10, struct);
                        }
                    }
                }
                return true;

            } catch (Exception e) {
                return  false;
            }
        }
    }

    /**
     * One text to translate: request id, description id, description text, 64-bit timestamp and
     * optional extension pairs under field 10.
     */
    public static class  LangTranslateAsk implements GPBCStruct {

        public static final boolean DEBUG = false;

        public Integer req_id;
        public Integer desc_id;
        public String desc;
        public Long timestamp;
        /**
         * exts starts as null, unlike the lists in the request bodies; a caller that wants
         * extensions must create the list.
         */
        public List<StringPair> exts;

        public boolean GPBC_Load(GPBC.CodedInputStream in, boolean bNoException) throws Exception {
            throw GPBCException.notImplementMethod();
        }

        public int computeSaveSize() throws Exception {
            int nSaveSize = 0;
            if (null != req_id) {
                nSaveSize += GPBC.CodedOutputStream.computeRawVarint32Size(1, req_id);
            }
            if (null != desc_id) {
                nSaveSize += GPBC.CodedOutputStream.computeRawVarint32Size(2, desc_id);
            }
            if (null != desc) {
                nSaveSize += GPBC.CodedOutputStream.computeStringSize(3, desc);
            }
            if (null != timestamp) {
                nSaveSize += GPBC.CodedOutputStream.computeRawVarint64Size(4, timestamp);
            }
            // The extension loop is guarded by Utils.isListEmpty rather than a plain null check,
            // and GPBC_Save uses the same guard so the sized and written pairs agree.
            if (!Utils.isListEmpty(exts)) {
                for (StringPair struct : exts) {
                    if (null != struct) {
                        nSaveSize += GPBC.CodedOutputStream.computeStructSize(10, struct);
                    }
                }
            }
            return nSaveSize;
        }

        /**
         * Writes fields 1 to 4 when set and then each non-null extension pair as field 10; a
         * stream failure returns false.
         */
        public boolean GPBC_Save(GPBC.CodedOutputStream out) {
            try {

                if (null != req_id) {
                    out.writeInt32(1, req_id);
                }
                if (null != desc_id) {
                    out.writeInt32(2, desc_id);
                }
                if (null != desc) {
                    out.writeString(3, desc);
                }
                if (null != timestamp) {
                    out.writeInt64(4, timestamp);
                }
                if (!Utils.isListEmpty(exts)) {
                    for (StringPair struct : exts) {
                        if (null != struct) {
                            out.writeStruct(10, struct);
                        }
                    }
                }

                return true;

            } catch (Exception e) {
                return  false;
            }
        }
    }

    /**
     * Body of a translation reply: translated items under repeated field 1 and extension pairs
     * under repeated field 10.
     */
    public static class  LangTranslateResponseBody implements GPBCStruct {

        public static final boolean DEBUG = false;

        public List<LangTranslateAns> trans_items;
        public List<StringPair> exts;

        public boolean GPBC_Load(GPBC.CodedInputStream in, boolean bNoException) throws Exception {
            if (bNoException && null == in) {
                return false;
            }
            boolean  bRead = false;
            try {
                // Both lists are recreated before parsing, so after a successful load they are
                // non-null even when the reply carries neither field.
                trans_items = new ArrayList<>();
                exts = new ArrayList<>();
                for (; !bRead;) {
                    int nTag = in.readTag();
                    switch (GPBC.CodedInputStream.getTagFieldNumber(nTag)) {
                        case 0:
                            if (nTag == 0)
                                bRead = true;
                            break;
                        case 1:
                            // Each field-1 occurrence is parsed into its own LangTranslateAns and
                            // appended in stream order.
                            LangTranslateAns struct = new LangTranslateAns();
                            in.readStruct(struct);
                            trans_items.add(struct);
                            break;
                        case 10:
                            StringPair struct1 = new StringPair();
                            in.readStruct(struct1);
                            exts.add(struct1);
                            break;
                        default:
                            in.skipField(nTag);
                            break;
                    }
                }
            } catch (Exception e) {
                if (!bNoException) {
                    throw GPBCException.invalidMember();
                }
                return false;
            }
            return true;
        }

        public int computeSaveSize() throws Exception {
            throw GPBCException.notImplementMethod();
        }

        public boolean GPBC_Save(GPBC.CodedOutputStream out) {
            return false;
        }
    }

    /**
     * One translated item, carrying the same field layout as LangTranslateAsk: ids in fields 1 and
     * 2, text in 3, timestamp in 4 and extension pairs in 10.
     */
    public static class  LangTranslateAns implements GPBCStruct {

        public static final boolean DEBUG = false;

        public Integer req_id;
        public Integer desc_id;
        public String desc;
        public Long timestamp;
        public List<StringPair> exts;

        /**
         * Parses all five known fields. A repeated scalar keeps its last value, and extension
         * pairs accumulate in exts, which is reset to an empty list at the start.
         */
        public boolean GPBC_Load(GPBC.CodedInputStream in, boolean bNoException) throws Exception {
            if (bNoException && null == in) {
                return false;
            }
            boolean  bRead = false;
            try {
                exts = new ArrayList<StringPair>();
                for (; !bRead;) {
                    int nTag = in.readTag();
                    switch (GPBC.CodedInputStream.getTagFieldNumber(nTag)) {
                        case 0:
                            if (nTag == 0)
                                bRead = true;
                            break;
                        case 1:
                            this.req_id = in.readInt32();
                            break;
                        case 2:
                            this.desc_id = in.readInt32();
                            break;
                        case 3:
                            this.desc = in.readString();
                            break;
                        case 4:
                            this.timestamp = in.readInt64();
                            break;
                        case 10: {
                            StringPair struct = new StringPair();
                            in.readStruct(struct);
                            exts.add(struct);
                            break;
                        }
                        default:
                            in.skipField(nTag);
                            break;
                    }
                }
            } catch (Exception e) {
                if (!bNoException) {
                    throw GPBCException.invalidMember();
                }
                return false;
            }
            return true;
        }

        /**
         * Sums the sizes of desc_id, desc and timestamp when they are set, plus one struct size
         * per non-null extension pair under field 10.
         */
        public int computeSaveSize() throws Exception {
            int nSaveSize = 0;
            if (null != desc_id) {
                nSaveSize += GPBC.CodedOutputStream.computeRawVarint32Size(2, desc_id);
            }
            if (null != desc) {
                nSaveSize += GPBC.CodedOutputStream.computeStringSize(3, desc);
            }
            if (null != timestamp) {
                nSaveSize += GPBC.CodedOutputStream.computeRawVarint64Size(4, timestamp);
            }
            if (!Utils.isListEmpty(exts)) {
                for (StringPair struct : exts) {
                    if (null != struct) {
                        nSaveSize += GPBC.CodedOutputStream.computeStructSize(10, struct);
                    }
                }
            }
            return nSaveSize;
        }

        /**
         * Writes desc_id, desc and timestamp when set, then the extension pairs under field 10,
         * matching the fields summed in computeSaveSize.
         */
        public boolean GPBC_Save(GPBC.CodedOutputStream out) {
            try {

                if (null != desc_id) {
                    out.writeInt32(2, desc_id);
                }
                if (null != desc) {
                    out.writeString(3, desc);
                }
                if (null != timestamp) {
                    out.writeInt64(4, timestamp);
                }
                if (!Utils.isListEmpty(exts)) {
                    for (StringPair struct : exts) {
                        if (null != struct) {
                            out.writeStruct(10, struct);
                        }
                    }
                }

                return true;

            } catch (Exception e) {
                return  false;
            }
        }
    }
}
