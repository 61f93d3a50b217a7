/*
 * Drives a fingerprint reader through the native NBioBSP library, bound with JNA, and exposes it
 * as a Driver. The nested NBioBSP interface declares the native functions and mirrors their C
 * structures. capture() runs one full session. It initializes a BSP handle, opens the
 * auto-detected device, captures a FIR with a window option whose callback records the image
 * buffer, and converts the FIR handle to text. It then frees the FIR, closes the device and
 * terminates, in nested finally blocks. The text is kept in lastFIRText for getLastFIRText(), and
 * a capture that throws before conversion leaves the previous value in place.
 */
package wfr.util.biometry.fingerprint.nitgen;

import java.util.Arrays;
import java.util.List;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Union;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;

import wfr.util.biometry.Driver;

/**
 * Each capture() call creates and releases its own native handle, so no native handle is shared
 * between calls; only the two string fields carry state from one call to the next.
 */
public class Hamster extends Driver  {

	/**
	 * Set from the text-encoded FIR after NBioAPI_Capture returns 0; untouched when capture()
	 * throws before that point.
	 */
	private String lastFIRText = "";
	/**
	 * Written by the capture callback with the image buffer string while NBioAPI_Capture is
	 * running.
	 */
	private String lastFIRImage = "";
	
	/**
	 * JNA maps each method by name to an exported native function. The Structure classes are
	 * marshalled by field position, not by name, so their fields and the constants must match the
	 * native header exactly.
	 */
	private interface NBioBSP extends Library {

		public static final int NBioAPI_TRUE = 1;
		public static final int NBioAPI_FALSE = 0;
		public static final byte NBioAPI_FIR_FORM_HANDLE = 2;
		public static final byte NBioAPI_FIR_FORM_TEXTENCODE = 4;
		public static final byte NBioAPI_FIR_FORM_FULLFIR = 3;
		public static final short NBioAPI_FIR_PURPOSE_AUDIT = 6;
		/**
		 * capture() passes this ID to both NBioAPI_OpenDevice and NBioAPI_CloseDevice, so the
		 * library picks the attached reader.
		 */
		public static final short NBioAPI_DEVICE_ID_AUTO_DETECT = (short) 255;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_HIGHEST = 9;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_HIGHER = 8;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_HIGH = 7;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_ABOVE_NORMAL = 6;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_NORMAL = 5;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_BELOW_NORMAL = 4;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_LOW = 3;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_LOWER = 2;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_LOWEST = 1;
		public static final short NBioAPI_FIR_PURPOSE_VERIFY = 1;
		public static final short NBioAPI_FIR_PURPOSE_ENROLL = 3;
		public static final int NBioAPIERROR_DEVICE_OPEN_FAIL = 256;
		public static final int NBioAPIERROR_INVALID_HANDLE = 1;
		public static final int NBioAPIERROR_DEVICE_ALREADY_OPENED = 259;
		public static final short NBioAPI_DEVICE_ID_NONE = (short) 0;
		
		
		// Enroll이 성공하면 FIR의 Handle, Text, Full 중 지정된 형식으로 출력
		public static final short NBioAPI_FIR_PURPOSE_ENROLL_FOR_VERIFICATION_ONLY = 4;
		
		// Enroll이 성공하면 FIR의 Handle, Text, Full 중 지정된 형식으로 출력
		public static final short NBioAPI_FIR_PURPOSE_ENROLL_FOR_IDENTIFICATION_ONLY = 5;
		
		// WindowStyle Option Flag
		public static final int NBioAPI_WINDOW_STYLE_NO_WELCOME = 0x00040000; // 초기화시 환영 메시지 표시 하지 않음	
		/**
		 * These style flags sit in separate bits above the low base styles (POPUP 0, INVISIBLE 1,
		 * CONTINUOUS 2), so they can be OR'd together; for example NO_WELCOME | NO_FPIMG gives
		 * 0x00050000.
		 */
		public static final int NBioAPI_WINDOW_STYLE_NO_FPIMG = 0x00010000;		// 광역 이미지 윈도우를 표시하지 않음
		public static final int NBioAPI_WINDOW_STYLE_NO_TOPMOST = 0x00080000;		// Window가 Topmost로 표시 되지 않음		
		public static final int NBioAPI_WINDOW_STYLE_TOPMOST = 0x00020000;			// Window가 Topmost로 표시됨		
		
		// Device
		public static final short NBioAPI_DEVICE_ID_OSU02_0 = (short) 3;
		
		public static final short NBioAPI_DEVICE_ID_FSC01_0 = (short) 5;
		
		public static final short NBioAPI_DEVICE_ID_FDU11_0 = (short) 4;
				
		public static final short NBioAPI_DEVICE_ID_FDU01_0 = (short) 2;
		
		public static final short NBioAPI_DEVICE_ID_FDP02_0 = (short) 1;
		
		public static final int NBioAPI_DEVICE_NAME_FDU01 = 2;
		
		public static final int NBioAPI_MAX_DEVICE = 254;
		
		public static final short NBioAPI_WINDOW_STYLE_INVISIBLE = 1;
		
		public static final int NBioAPI_DEVICE_NAME_FDP02 = 1;
		
		public static final short NBioAPI_WINDOW_STYLE_POPUP = 0;
		
		public static final short NBioAPI_WINDOW_STYLE_CONTINUOUS = 2;		
		
		public static final short NBioAPI_FIR_PURPOSE_IDENTIFY = 2;
		
		public static final short NBioAPI_FIR_PURPOSE_UPDATE = 7;
		
		// Error	
		public static final int NBioAPIERROR_NONE = 0;
		/**
		 * Error codes are a group base plus an offset: general from 0, init from 100, device from
		 * 256, UI from 512 and search from 768. So device-already-opened is 256 + 3 = 259, and
		 * duplicated ID is 768 + 13 = 781.
		 */
		public static final int NBioAPIERROR_BASE_GENERAL = 0;
		public static final int NBioAPIERROR_INVALID_POINTER = 2;
		public static final int NBioAPIERROR_INVALID_TYPE = 3;
		public static final int NBioAPIERROR_FUNCTION_FAIL = 4;
		public static final int NBioAPIERROR_BASE_NSEARCH = 768;
		public static final int NBioAPIERROR_STRUCTTYPE_NOT_MATCHED = 5;
		public static final int NBioAPIERROR_EXTRACTION_OPEN_FAIL = 7;
		public static final int NBioAPIERROR_DATA_PROCESS_FAIL = 9;
		public static final int NBioAPIERROR_WRONG_DEVICE_ID = 258;
		public static final int NBioAPIERROR_VERIFICATION_OPEN_FAIL = 8;
		public static final int NBioAPIERROR_MUST_BE_PROCESSED_DATA = 10;		
		public static final int NBioAPIERROR_INTERNAL_CHECKSUM_FAIL = 11;
		public static final int NBioAPIERROR_ENCRYPTED_DATA_ERROR = 12;
		public static final int NBioAPIERROR_ALREADY_PROCESSED = 6;
		public static final int NBioAPIERROR_INIT_VERIFYQUALITY = 103;
		public static final int NBioAPIERROR_INVALID_DEVICE_ID = 257;
		public static final int NBioAPIERROR_DEVICE_NOT_OPENED = 260;
		public static final int NBioAPIERROR_INIT_MAXCANDIDATE = 769;
		public static final int NBioAPIERROR_INIT_ENROLLQUALITY = 102;
		public static final int NBioAPIERROR_BASE_DEVICE = 256;
		public static final int NBioAPIERROR_NSEARCH_LICENSE_LOAD = 778;
		public static final int NBioAPIERROR_NSEARCH_LICENSE_KEY = 779;
		public static final int NBioAPIERROR_NSEARCH_LICENSE_EXPIRED = 780;
		public static final int NBioAPIERROR_INIT_SECURITYLEVEL = 105;
		public static final int NBioAPIERROR_NSEARCH_OPEN_FAIL = 770;
		public static final int NBioAPIERROR_INIT_SAMPLESPERFINGER = 101;
		public static final int NBioAPIERROR_NSEARCH_IDENTIFY_FAIL = 777;
		public static final int NBioAPIERROR_DEVICE_CONTRAST = 262;
		public static final int NBioAPIERROR_DEVICE_GAIN = 263;
		public static final int NBioAPIERROR_INIT_MAXFINGER = 100;
		
		public static final int NBioAPIERROR_CAPTURE_TIMEOUT = 515;
		
		public static final int NBioAPIERROR_DEVICE_BRIGHTNESS = 261;
		public static final int NBioAPIERROR_USER_BACK = 514;
		public static final int NBioAPIERROR_BASE_UI = 512;
		public static final int NBioAPIERROR_USER_CANCEL = 513;
		
		public static final int NBioAPIERROR_INIT_IDENTIFYQUALITY = 104;
		public static final int NBioAPIERROR_NSEARCH_DUPLICATED_ID = 781;
		
		public static final int NBioAPIERROR_NSEARCH_INVALD_TEMPLATE = 775;
		public static final int NBioAPIERROR_NSEARCH_OVER_LIMIT = 776;
		public static final int NBioAPIERROR_NSEARCH_MEM_OVERFLOW = 772;
		public static final int NBioAPIERROR_NSEARCH_INIT_FAIL = 771;
		public static final int NBioAPIERROR_NSEARCH_LOAD_DB = 774;
		public static final int NBioAPIERROR_NSEARCH_SAVE_DB = 773;
		
		/**
		 * Loaded once, when the interface is first initialized, which is capture()'s first use of
		 * INSTANCE; the library name depends on Platform.isWindows(), and a missing library makes
		 * that first access throw.
		 */
		public static NBioBSP INSTANCE = Native.loadLibrary(
				(Platform.isWindows() ? unnamed.a.a("") : unnamed.a.a("")), NBioBSP.class);
		
		/**
		 * StdCallCallback makes JNA use the stdcall convention for this callback on Windows; the
		 * returned int goes back to the library, and capture() returns NBioAPIERROR_NONE from it.
		 */
		public interface NBioAPI_WINDOW_CALLBACK_0 extends StdCallLibrary.StdCallCallback{
			public int callback(NBioAPI_WINDOW_CALLBACK_PARAM_0 cbParamValue,Pointer UserCallBackParam);
		}

		/**
		 * Same shape as the capture callback but returning a short, matching the type held in
		 * FinishCallBackInfo.
		 */
		public interface NBioAPI_WINDOW_CALLBACK_1 extends StdCallLibrary.StdCallCallback{
			public short callback(NBioAPI_WINDOW_CALLBACK_PARAM_1 cbParamValue,Pointer UserCallBackParam);
		}

		/**
		 * phFIR receives a new FIR handle, which must later be released with
		 * NBioAPI_FreeFIRHandle; Timeout is the value capture() has already adjusted.
		 */
		int NBioAPI_Capture(int hDevice,short Purpose,IntByReference phFIR,int Timeout,IntByReference pAuditData,NBioAPI_WINDOW_OPTION pWindowOption);

		/**
		 * Writes the BSP handle that every other call here takes first, valid until
		 * NBioAPI_Terminate.
		 */
		int NBioAPI_Init(IntByReference pInitHandle);

		int NBioAPI_OpenDevice(int initHandle,short nDeviceID);

		int NBioAPI_NBioBSPToImage(int bspHandle,NBioAPI_INPUT_FIR pInputFIR,NBioAPI_EXPORT_AUDIT_DATA pAuditData);

		int NBioAPI_Enroll(int hDevice,IntByReference Reserved,IntByReference phNewFIR,NBioAPI_FIR_PAYLOAD pPayload,
						   int Timeout,IntByReference pResult,NBioAPI_WINDOW_OPTION pWindowOption);

		/**
		 * Fills ppTextFIR from a FIR handle; false requests narrow characters, matching TextFIR
		 * being read as a Java String.
		 */
		int NBioAPI_GetTextFIRFromHandle(int bspHandle,int phFIR,NBioAPI_FIR_TEXTENCODE ppTextFIR,boolean isWideChar);

		int NBioAPI_Terminate(int initHandle);

		int NBioAPI_CloseDevice(int hDevice,short devId);

		int NBioAPI_FreeFIRHandle(int hDevice,int hFIR);

		public class NBioAPI_WINDOW_OPTION_2 extends Structure {
			public char[] FPForeColor;
			public char[] FPBackColor;
			public char[] DisableFingerForEnroll;
			public int[] Reserved1;
			public Pointer Reserved2;
			
			/**
			 * JNA derives the structure size from array lengths, so the arrays must be allocated
			 * before use: 3, 3 and 10 chars plus 4 ints, all laid out inline.
			 */
			public NBioAPI_WINDOW_OPTION_2(){
				this.FPForeColor = new char[3];
				this.FPBackColor = new char[3];
				this.DisableFingerForEnroll = new char[10];
				this.Reserved1 = new int[4];
			}
			
			/**
			 * JNA lays fields out in exactly this listed order, so the list must name every public
			 * field in native order or JNA rejects the structure.
			 */
			@SuppressWarnings("rawtypes")
			protected List getFieldOrder() {
				return Arrays.asList("FPForeColor","FPBackColor","DisableFingerForEnroll","Reserved1","Reserved2");
			}
		}

		public class NBioAPI_WINDOW_CALLBACK_PARAM_0 extends Structure {
			/**
			 * A String field maps to a native char pointer, read as a NUL-terminated string when
			 * the callback receives the structure.
			 */
			public String lpImageBuf;
			public int dwQuality;
			public Pointer lpReserved;

			public NBioAPI_WINDOW_CALLBACK_PARAM_0(){}

			@SuppressWarnings("rawtypes")
			protected List getFieldOrder() {
				return Arrays.asList("lpImageBuf","dwQuality","lpReserved");
			}
		}

		public class NBioAPI_WINDOW_CALLBACK_PARAM_1 extends Structure {
			public int dwResult;
			public Pointer lpReserved;

			public NBioAPI_WINDOW_CALLBACK_PARAM_1(){}

			@SuppressWarnings("rawtypes")
			protected List getFieldOrder() {
				return Arrays.asList("dwResult","lpReserved");
			}
		}

		public class NBioAPI_CALLBACK_INFO_0 extends Structure {
			public NBioAPI_WINDOW_CALLBACK_0 CallBackFunction;
			public int CallBackType;
			public Pointer UserCallBackParam;

			public NBioAPI_CALLBACK_INFO_0(){}

			@SuppressWarnings("rawtypes")
			protected List getFieldOrder() {
				return Arrays.asList("CallBackFunction","CallBackType","UserCallBackParam");
			}
		}

		public class NBioAPI_CALLBACK_INFO_1 extends Structure {
			public NBioAPI_WINDOW_CALLBACK_1 CallBackFunction;
			public int CallBackType;
			public Pointer UserCallBackParam;

			public NBioAPI_CALLBACK_INFO_1(){}

			@SuppressWarnings("rawtypes")
			protected List getFieldOrder() {
				return Arrays.asList("CallBackFunction","CallBackType","UserCallBackParam");
			}
		}

		/**
		 * Nested Structure fields are embedded by value, so the two callback infos and Option2 add
		 * their full sizes here; capture() sets only CaptureCallBackInfo and leaves every other
		 * field at its default.
		 */
		public class NBioAPI_WINDOW_OPTION extends Structure {
			public int Length;
			public String CaptionMsg;
			public String CancelMsg;
			public int WindowStyle;
			public NBioAPI_CALLBACK_INFO_0 CaptureCallBackInfo;
			public NBioAPI_CALLBACK_INFO_1 FinishCallBackInfo;
			public int FingerWnd;
			public int ParentWnd;
			public NBioAPI_WINDOW_OPTION_2 Option2;

			public NBioAPI_WINDOW_OPTION(){}

			@SuppressWarnings("rawtypes")
			protected List getFieldOrder() {
				return Arrays.asList("Length","CaptionMsg","CancelMsg","WindowStyle","CaptureCallBackInfo","FinishCallBackInfo","FingerWnd","ParentWnd","Option2");
			}
		}

		/**
		 * JNA marshals a boolean as a 4-byte int by default, which sets the offset of TextFIR.
		 */
		public class NBioAPI_FIR_TEXTENCODE extends Structure {
			public boolean IsWideChar;
			public String TextFIR;

			public NBioAPI_FIR_TEXTENCODE(){}

			@SuppressWarnings("rawtypes")
			protected List getFieldOrder() {
				return Arrays.asList("IsWideChar","TextFIR");
			}
		}

		public class NBioAPI_FIR_PAYLOAD extends Structure {
			public int Length;
			public String Data;

			public NBioAPI_FIR_PAYLOAD(){}

			@SuppressWarnings("rawtypes")
			protected List getFieldOrder() {
				return Arrays.asList("Length","Data");
			}
		}

		/**
		 * All three members overlay the same memory, and JNA writes only the member selected with
		 * setType.
		 */
		public class InputFirUnion extends Union {
			public Integer FIRinBSP;
			public Pointer FIR;
			public NBioAPI_FIR_TEXTENCODE TextFIR;

			public InputFirUnion(){}

			@SuppressWarnings("rawtypes")
			protected List getFieldOrder() {
				return Arrays.asList("FIRinBSP","FIR","TextFIR");
			}
		}

		public class NBioAPI_INPUT_FIR extends Structure {
			public byte Form;
			public IntByReference InputFir;

			public NBioAPI_INPUT_FIR() {}

			@SuppressWarnings("rawtypes")
			protected List getFieldOrder() {
				return Arrays.asList("Form","InputFir");
			}
		}

		public class NBioAPI_IMAGE_DATA extends Structure {
			public int Length;
			public String Data;

			public NBioAPI_IMAGE_DATA(){}

			@SuppressWarnings("rawtypes")
			protected List getFieldOrder() {
				return Arrays.asList("Length","Data");
			}
		}

		public class NBioAPI_AUDIT_DATA extends Structure {
			public int Length;
			public NBioAPI_IMAGE_DATA[] Image;
			public byte FingerID;

			/**
			 * A one-element array embeds exactly one image record inline in the structure.
			 */
			public NBioAPI_AUDIT_DATA() {
				Image = new NBioAPI_IMAGE_DATA[1];
			}

			@SuppressWarnings("rawtypes")
			protected List getFieldOrder() {
				return Arrays.asList("Length","Image","FingerID");
			}
		}

		public class NBioAPI_EXPORT_AUDIT_DATA extends Structure {
			public int Reserved2;
			public byte SamplesPerFinger;
			public byte FingerNum;
			public int Length;
			public int ImageWidth;
			public int ImageHeight;
			public NBioAPI_AUDIT_DATA[] AuditData;

			public NBioAPI_EXPORT_AUDIT_DATA(){
				AuditData = new NBioAPI_AUDIT_DATA[1];
			}

			@SuppressWarnings("rawtypes")
			protected List getFieldOrder() {
				return Arrays.asList("Reserved2","SamplesPerFinger","FingerNum","Length","ImageWidth","ImageHeight","AuditData");
			}
		}
	}

	/**
	 * Returns true on success; every failure the code checks is reported by throwing
	 * BiometricDriverError instead. A quality of 1 selects the enroll purpose, and any other value
	 * selects audit.
	 */
	@Override
	public boolean capture( int quality, int timeout ) throws BiometricDriverError  {
		
		// Asks JNA to turn native memory faults into Java errors where the platform supports it,
		// rather than crashing the JVM.
		Native.setProtected(true);
		// NBioBSP init
		IntByReference handleRef = new IntByReference();
		// The handle read next is used by every later native call and released by the outer
		// finally.
		NBioBSP.INSTANCE.NBioAPI_Init( handleRef );
		int handle = handleRef.getValue();
		// a timeout of 0 means wait indefinitely
		if ( timeout == 0 )
			timeout = -1;
		
		// Each resource gets its own try/finally, so teardown runs in reverse order of acquisition
		// (free FIR, close device, terminate) even when an inner step throws.
		try {
			// open device
			if ( NBioBSP.INSTANCE.NBioAPI_OpenDevice( handle, NBioBSP.NBioAPI_DEVICE_ID_AUTO_DETECT ) != 0 ) {
				// Thrown inside the outer try, so NBioAPI_Terminate still runs.
				throw new BiometricDriverError(unnamed.a.a(""));			
			}
			try {
				// capture
				int fir = 0;
				NBioBSP.NBioAPI_WINDOW_OPTION windowOpt = new NBioBSP.NBioAPI_WINDOW_OPTION();
				try {
					// capture
					int errorCode = 0;
					IntByReference firRef = new IntByReference();
					// callback info
					NBioBSP.NBioAPI_CALLBACK_INFO_0 callbackInfo = new NBioBSP.NBioAPI_CALLBACK_INFO_0();
					callbackInfo.UserCallBackParam = null;
					callbackInfo.CallBackType = 0;
					// The anonymous callback stays referenced through callbackInfo and windowOpt
					// for the whole NBioAPI_Capture call, which JNA needs so that native code
					// never calls a collected callback.
					callbackInfo.CallBackFunction = new NBioBSP.NBioAPI_WINDOW_CALLBACK_0() {
						@Override
						public int callback(NBioBSP.NBioAPI_WINDOW_CALLBACK_PARAM_0 param,
								Pointer userCallBackParam) {
							lastFIRImage = param.lpImageBuf;
							return NBioBSP.NBioAPIERROR_NONE;
						}
					};
					windowOpt.CaptureCallBackInfo = callbackInfo;
					// purpose: audit by default, enroll when quality is 1
					short auditType = NBioBSP.NBioAPI_FIR_PURPOSE_AUDIT;
					IntByReference sampleCount = new IntByReference();
					// For example, quality 1 gives purpose 3 (enroll), while quality 5 keeps
					// purpose 6 (audit).
					if ( quality == 1 )
						auditType = NBioBSP.NBioAPI_FIR_PURPOSE_ENROLL;
					if ( ( errorCode = NBioBSP.INSTANCE.NBioAPI_Capture( handle, auditType, firRef, timeout, sampleCount, windowOpt) ) != 0 ) {
						// The native code is put into the message; for example, 515 is a capture
						// timeout and 513 a user cancel.
						throw new BiometricDriverError(unnamed.a.a("").concat(String.valueOf(errorCode)).concat(unnamed.a.a("")));
					}
					// fir stays 0 until this line, so when NBioAPI_Capture throws, the finally
					// calls NBioAPI_FreeFIRHandle with 0.
					fir = firRef.getValue();
					// get FIR
					NBioBSP.NBioAPI_FIR_TEXTENCODE textFIR = new NBioBSP.NBioAPI_FIR_TEXTENCODE();
					NBioBSP.INSTANCE.NBioAPI_GetTextFIRFromHandle( handle, fir, textFIR, false );
					// Overwrites the text kept from the previous capture.
					lastFIRText = textFIR.TextFIR;
					
				} finally {
					NBioBSP.INSTANCE.NBioAPI_FreeFIRHandle( handle, fir );
				}
			} finally {
				// Closes with the same auto-detect ID used to open. Because this throw is inside a
				// finally, it replaces any exception already propagating from the capture, and
				// Terminate still runs afterwards.
				if ( NBioBSP.INSTANCE.NBioAPI_CloseDevice( handle, NBioBSP.NBioAPI_DEVICE_ID_AUTO_DETECT ) != 0 ) {
					throw new BiometricDriverError(unnamed.a.a(""));
				}
			}
		} finally {
			// Runs last on every path, after the device is closed, ending the handle from
			// NBioAPI_Init.
			NBioBSP.INSTANCE.NBioAPI_Terminate( handle );
		}
		return true;
		
	}

	@Override
	public String getLastFIRImage() {
		return "";
	}

	@Override
	public String getLastFIRText() {
		return lastFIRText;
	}
	
}
