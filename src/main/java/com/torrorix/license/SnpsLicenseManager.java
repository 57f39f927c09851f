/*
 * Reads license entries from an XML stream into a map sorted by key, then checks them against a
 * DSA signature. readXML runs one SAX parse whose events go both to the nested handler, which
 * builds SnpsLicenseKey objects from Object and Field elements and stores them through
 * addLicenseEntry, and to a LicenseInfoReader that holds license-level data such as the key type
 * and template name. verify joins every entry except the SIGNATURE entry, in key order, into a
 * byte message and checks it with an embedded public key, caching a success so later calls skip
 * the work. check asks each entry to check itself, and giveLicenseFileAsStream finds the license
 * file on the classpath or next to the jar.
 */
package com.torrorix.license;

import com.torrorix.tools.core.SnpsTools;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.util.Collection;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.odi.license.logging.LicenseLogger;
import oracle.odi.logging.OdiLevels;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SnpsLicenseManager
{
	/**
	 * Map key of the entry whose value carries the signature; buildMessage skips this entry so the
	 * signature is not part of the data it signs.
	 */
	public static final String SIGNATURE_KEY = "SIGNATURE";
	/**
	 * Set only from a successful signature check; once true, verify returns true at once without
	 * rebuilding the message, and neither readXML nor removeAllLicenseEntries resets it.
	 */
	private boolean mBeenVerified;
	/**
	 * Keyed by each entry's LKey; the ascending key order fixes the byte order of the signed
	 * message, and a second entry with the same key replaces the first.
	 */
	private SortedMap  mLicenseEntries;
	/**
	 * Receives the same SAX events as the entry handler and keeps the license-level values
	 * returned by getKeyType and getTemplateName.
	 */
	private LicenseInfoReader mLicenseInfoReader;
	/**
	 * Pieces are joined in order into RealK below; changing any character or the order changes the
	 * decoded key bytes, and the embedded key no longer matches the license signatures.
	 */
	private static String keyPart0 = "}&OH@K^N4Q1J @C+AGC05@G+CD[75[ 2S4F >&Y0RYX&UO@@AF";
	private static String keyPart1 = "A%&HPPED36VT0)35J#J=I<&;7) ,/;YA{-,P-#3=@7QH35V^+ ";
	private static String keyPart2 = "CERP=ALJPI$N&#I=5L$-<L5;LZ@C+CD:VT*{,N.'+;SA6I<$ V";
	private static String keyPart3 = "-.V$=J% /+;GABQ+HFEN<@1S0DZK6; G-7X!YZ8X(PE!AC<1 E";
	private static String keyPart4 = "KG,55KD@87$H@'WJ6PCFE .'8Q@2YI0#(VXG7/%7ZM({?$G,U1";
	private static String keyPart5 = "NN@A&E!V6PP[4J =^FS{,U5@[W6R9J!(U]Y&&2-{ :>U2!M<T8";
	private static String keyPart6 = ".FUJP)YIP#4T:04W:@0#{V0F$K@&KNL.U#F*:R}{>$JD;6C,PD";
	private static String keyPart7 = "DU;I2PS35N1L;$8{/-*#K-IL#'RX),M!.!'KAD[7:K 7QHQ5FU";
	private static String keyPart8 = "' GUSR-3<&82J!N:]H(PD4C8U*8,={30=#M$@I}:!B*;>,,^:$";
	private static String keyPart9 = "C:W#0,[{7&9._@S4>1L;A<{O$J@')JX@H}N:!H:/<$HTI*S?&<";
	private static String keyPart10 = "T#!4Z^8(9IRY;:CF@9BVPLXE,G?:Z<$L2N ;F]6!'7!)EKM.N.";
	private static String keyPart11 = "#LML)Q*),]U9FJ4#<V-X4?$O,%5I9@CKGDZ/0F=JS#&JO!+-{!";
	private static String keyPart12 = "I;M,(PEL P]6>&?:LF*-TL%(FHLC1TK8)2X(<M@D# PD}'6:S#";
	private static String keyPart13 = "{52Y[>C{30-C>D<2,P1O8,:,'3;H<*;M1H.PWVP5^$N,'4:U,$";
	private static String keyPart14 = "}2R#JMWAC3,%9KJPI^U;DZ'7E!'$O@&%H&@K.:9D*[E<*;+G,U";
	private static String keyPart15 = "5O=P1FI$ V-L&$<2XQQH6@SQHF#J-PAVJ4&6AG#)FB9XTPX)2Y";
	private static String keyPart16 = "H$Z-H&!A)9*O:9!7<T#)5:R<{?:GS5FHXXED'::53{20#$T>8,";
	private static String keyPart17 = "OB0P=!K=P3FJI@JM&6$-<D }]LF&.7/)U&@C!L]<4C6W<F:O0#";
	private static String keyPart18 = "PWTP,?&E!W&F{{A1I4J88]JC ,/;- 7[5V:KU%X9]J#(V=YN!?";
	private static String keyPart19 = "+E@'CIYPCM1X.JWO0%}N2)I;Q8(ZX8BVYV{O9I&1J;0X{;:DR5";
	private static String keyPart20 = "6Q(PE}#6TYP%D)= /74Q@7;5B{-GT%?EQ0-C0+A&:KP5&V(S4R";
	private static String keyPart21 = "9.[.!.$O@[S4U 30DD }MW<$<2^1N;$,&/Q+8FQJU@CF@8*G3K";
	private static String keyPart22 = "@S.:<B=/V&6:KP%=F.!+M48!V[R3FE ,+:U 2QH&++4- 6QH15";
	private static String keyPart23 = "VS2!B82<PY:8L*%FB9{VH&!*$H,Q32}<T(!PZO,(34Z3L-T!C1";
	private static String keyPart24 = ",B=T9S1@&;L#@3A*X.WW-':GP#_U]':NQ56X*!#:@F!J:DL*'M";
	private static String keyPart25 = "2(*W0W V<:46>}* NFJT S-TT{<U2@&3JHP8[:A0=9LB@8S:AP";
	private static String keyPart26 = "-_<5 1QI3QI+@C&G$V-<.#,35N!J;1C-7X!R:<<$8TY&KOK@Q[";
	private static String keyPart27 = "4N)J:LL$YJ,8!D;GCFE(7VL08]<,*=%6%%VJLA?;+AFVJL,;YC";
	private static String keyPart28 = "FE$U]@N%-FILG4:3CM6#(6U!05Z$E,'8:L(,})'-7:#(*SM33$";
	private static String keyPart29 = "TMV6!)M1)*C2G 22X3*G5#A'$NARU20,/M18.STDP-[&F9.@T ";
	private static String keyPart30 = "0$^:,G?:T,*SFA)TFI/{CS4.*IV)P4O-{#HMEN%3URP%=>D!++";
	private static String keyPart31 = "A@JMK9A+XDZL8(QIP=%LI,)7%5:#8$=<4%1I:@RZX9&GJY@PXD";
	private static String keyPart32 = "L#4WJ'7+ /S3[ V<)3 -G3IA#:B0#0W?88LT9.JW}P(0DD }M:";
	private static String keyPart33 = ">#=XDQD*[{($]<$'1;]CM58!]ZG<(YHP-S><<T8*[1) S>)/)V";
	private static String keyPart34 = ".Q4PD)BSWB8%TN<R=%J*.N2)K[+L&=C1D[#5&<T8.RUXX(RX#)";
	private static String keyPart35 = "4;;3{4&2-P.#)RX(.XU00-WKB,G1:V($]J_)U6^2 GC0,.>}O{";
	private static String keyPart36 = ".:,E;MP@3C3,#0TD09I<T _]{L{,U*DZ#83AGS1D:.TZ#+K@BJ";
	private static String keyPart37 = "]1)A(Y<M#IS2D;FH3!/-& =NG+{GQIP=)HK,U7@'1N.@0S0@Z3";
	private static String keyPart38 = "4;@A{1F'+97@QLU(B3K:,U0,U5M2,N(P#$T:X9]<}#1UAX9=<<";
	private static String keyPart39 = "F>AJ{B2X)$Z0(,NN. :^Z*#/{3Q-G8;!29<TQ;>#A7X2F$ON+@";
	private static String keyPart40 = "+}T(!DZK,&(FHA@:FYG!L-<L R-KQA+8.FUMF$IB:&SW GA(C)";
	private static String keyPart41 = "T.KO{.N*3+>&=J] /_2)@0ZY#,5TAX,5&E(V=?!C0BC7<=<!@*";
	private static String keyPart42 = ";]3M6).FUD'7!!6;-H{O7*9.PU$8)YIQ9ZXH$=<<U7MV@A{00=";
	private static String keyPart43 = "'NPPC-69.ITVX56:I15&_W{,U,,59HY.U7@&_N8PCM1){^U:{K";
	private static String keyPart44 = "S5^)O;F}&/ER&!.H7!BLT(*C7G QLU(D+;=8,F:$3;VDX99<Q@";
	private static String keyPart45 = "J-EAC2F*Z2L(PE$ XMZV#+S46++8=@EM0H!@[N(,D)? ,;6-AG";
	private static String keyPart46 = "A+YBVTC{$N{2NWN0%^N2!M;J#{63%]E&&/$BA+;DL&}C1D[39-";
	private static String keyPart47 = " U<:)ASW6F-.#N]F&!3+DB:NZ3#/{4Q)W@0)XET'?;?<*MKB@*";
	private static String keyPart48 = "Z+($X2*3J][6&77/*G77@3[4}Q-#5L8TC!4[4,(9I2-#1#@1S4";
	private static String keyPart49 = "}S1H2P1VH<*=OT&>:IQ5NE'{&U!BK-BD{<U4@'5MN@IL:<%3H>";
	private static String keyPart50 = "PRXEAD;&CO{ERXH.MWYX9]<<'5;8},})9)T&B,XD} S]C1EQR=";
	private static String keyPart51 = "]HF@8>7/)4:>#M68!N[V<$)J?{7U38$^)#%4[4X{_:I05&MZ{L";
	private static String keyPart52 = "QH0=+L*@+<2^:MWZ'7%*G4]@CM4(FUHB,)1)UFNS!E<T).EW+8";
	private static String keyPart53 = "-YM5IHTRG:C15N}S!@-JI .3?YA7]<1DZ+>-!DURR%=WN$)<D'";
	private static String keyPart54 = ">:OL*1K@,.>S,QIQ-G2% PVN63NM.&%*UP0#HUK09YJ52:=JY!";
	private static String keyPart55 = "7;.8{G$JFK=Z&&;$EDJ--6#%QI1-#65A&$GF+:>L$]<,Q39Q 0";
	private static String keyPart56 = "0DT#4T@P0S0@&)J<@)HTZ.($I<<U5O3@)M<DU;LR@9O7)$5T''";
	private static String keyPart57 = "7 8!@;&8{F-.1.L4QIP-C6= QT)# /[9Y 3PEIDZ'0I@RDU$@J";
	private static String keyPart58 = "-DL!#M3X!];(X{27) ,K1! G+C@&CKCPA-4(*C2YA4YJ}9L]U.";
	private static String keyPart59 = "##34<R5&L*!+:H&)HZ9H{?:H0#WU*X0Q)#+GHEP8_:@P5>D8YH";
	private static String keyPart60 = "2=AOJ.U1DRT{0$}:< Y]8$!1{11QNV@2C1D[G:YAEA+)8VLF-&";
	private static String keyPart61 = "3O] .!+-3(*C?E PNU*,T:/L,VU?,.6_XXEL P]2.&.$ADZ+;I";
	private static String keyPart62 = " Q>:<.6XV{.U9DJ=VN$(T).FT4P$}U!DSW8P9]JE)V.H/!.$N@";
	private static String keyPart63 = "Z_=5!DS0DRUT84?:KP5F^' DS3ERTH09]<DV>X XE4'<:Q,,<N";
	private static String keyPart64 = "&#L]<T{<N2#O=M<{6)=!V.J6#%M1(.DW$G:FF1.APPE<Q?8!A1";
	private static String keyPart65 = "YJ!)WFN4PD,'6Z+8,}N6 OI;@3UPP=5L6P2S0D3O1@3S0,C0TT";
	private static String keyPart66 = "&7/!UFI{{.:$ X-@.{6U'D:6VG#/+CD['7@9JQ)TFXR!GHTI&Y";
	private static String keyPart67 = "JI@QQHF(MI,@2S1@'%J9P+YJB8&CK1P8/-&#H-'6!;+F@&]I8@";
	private static String keyPart68 = "H})+$7WXP-MM4).OV:X4Z$AF+[(,*IKFD:.N###FG$W]MAA)HF";
	private static String keyPart69 = "AM @C-2X.RT(0$}U?,T;[H{F:I&)L;D8{'-{!L[.}*3KA,%5JJ";
	private static String keyPart70 = "@ID:4G0[D({_-.3N=}IUS&#H=&,$82V{IU^X%NN6)M:HL,4U$B";
	private static String keyPart71 = ";&QW{.:,17=U!7XTX(WMG-(R1OZPC{4P#9U@P99JM)W.T7#+{6";
	private static String keyPart72 = "F 9&P(S5&!L:NL$]JU(V=N1A+C#&C{!CY<45?LDP+X20R5FP;{";
	private static String keyPart73 = "GQH2=EM=P;O7#$V-39Q*ILM^&{<)+ ,;7K E-4I(T(X9XT8!OZ";
	private static String keyPart74 = "*,$8TX&IOLPC+ADZ[2*8TH.NT!X1C3E3I}@(=<AD*:+C+@,59N";
	private static String keyPart75 = "3PK.)3!V&MR!#7%!WF@*{,:457I=P;_:CRIU^84_$B@&YM!@I.";
	private static String keyPart76 = ")%$7UI04::D156TJ GS1BSV/89]JJ9JS33 1;4^$IL<PA&D9BV";
	private static String keyPart77 = "JZ!/7*9&IH8PQXDDE9IDP3S0D;6FO GUQ&+/07@G{2F'+7]AGQ";
	private static String keyPart78 = "*S)V&}K!BLTY&U ";
	// Encoded public key, decoded by SnpsLicenseStringDecoder in verify()
	private static String RealK =
		keyPart0
			+ keyPart1
			+ keyPart2
			+ keyPart3
			+ keyPart4
			+ keyPart5
			+ keyPart6
			+ keyPart7
			+ keyPart8
			+ keyPart9
			+ keyPart10
			+ keyPart11
			+ keyPart12
			+ keyPart13
			+ keyPart14
			+ keyPart15
			+ keyPart16
			+ keyPart17
			+ keyPart18
			+ keyPart19
			+ keyPart20
			+ keyPart21
			+ keyPart22
			+ keyPart23
			+ keyPart24
			+ keyPart25
			+ keyPart26
			+ keyPart27
			+ keyPart28
			+ keyPart29
			+ keyPart30
			+ keyPart31
			+ keyPart32
			+ keyPart33
			+ keyPart34
			+ keyPart35
			+ keyPart36
			+ keyPart37
			+ keyPart38
			+ keyPart39
			+ keyPart40
			+ keyPart41
			+ keyPart42
			+ keyPart43
			+ keyPart44
			+ keyPart45
			+ keyPart46
			+ keyPart47
			+ keyPart48
			+ keyPart49
			+ keyPart50
			+ keyPart51
			+ keyPart52
			+ keyPart53
			+ keyPart54
			+ keyPart55
			+ keyPart56
			+ keyPart57
			+ keyPart58
			+ keyPart59
			+ keyPart60
			+ keyPart61
			+ keyPart62
			+ keyPart63
			+ keyPart64
			+ keyPart65
			+ keyPart66
			+ keyPart67
			+ keyPart68
			+ keyPart69
			+ keyPart70
			+ keyPart71
			+ keyPart72
			+ keyPart73
			+ keyPart74
			+ keyPart75
			+ keyPart76
			+ keyPart77
			+ keyPart78;

	/**
	 * Local name of the root element; the handler ignores every element outside it.
	 */
	private static String XML_ROOT = "SnpsLicenseManager";
	private static final String XML_OBJECT = "Object";
	private static final String XML_FIELD = "Field";
	public static final String KEYTYPE_ATTRIBUTE = "keytype";
	public static final String TEMPLATE_ATTRIBUTE = "template";

	// ------------------------------------------------------------
	private class LicenseXMLHandler extends DefaultHandler
	{
		/**
		 * Name attribute of the open Field element, or null when no field text should be captured.
		 */
		private String mCurrentField = null;
		/**
		 * Entry being built between an Object start tag and its end tag; null outside an Object.
		 */
		private SnpsLicenseKey mCurrentObject = null;
		private boolean mInsideLicense = false;

		public LicenseXMLHandler()
		{
		}
		/**
		 * Closing an Object stores the finished entry, and closing a Field stops text capture, so
		 * whitespace after the field is not appended to its value.
		 */
		public void endElement(String pURI, String pLocalName, String pQName) throws SAXException
		{
			// Leaving the XML root element of the license file
			if (pLocalName.equals(SnpsLicenseManager.XML_ROOT))
			{
				mInsideLicense = false;
				mCurrentObject = null;
				mCurrentField = null;
			} else if (mInsideLicense)
			{
				if (mCurrentObject != null)
				{
					// Another license object has been read, add it to the list
					if (pLocalName.equals(XML_OBJECT))
					{
						// addLicenseEntry declares ParseException; if one is raised, that object
						// is dropped and parsing continues with the next one.
						try
						{
							addLicenseEntry(mCurrentObject);
						}
						catch (ParseException ex)
						{
							// Do nothing and continue...
						}
						// Clearing both lets the next Object element start a fresh entry instead
						// of being ignored by startElement.
						mCurrentObject = null;
						mCurrentField = null;

						// A field has been read
					} else if (mCurrentField != null)
					{
						if (pLocalName.equals(XML_FIELD))
						{
							mCurrentField = null;
						}
					}

				}
			}
		}

		/**
		 * Only one level is tracked: an Object start tag while an entry is open is ignored, and so
		 * is a Field start tag while a field is open.
		 */
		public void startElement(String pURI, String pLocalName, String pQName, Attributes pAttributes)
			throws SAXException
		{
			// Entering the XML root element of the license file
			if (pLocalName.equals(SnpsLicenseManager.XML_ROOT))
			{
				mInsideLicense = true;
			} else if (mInsideLicense)
			{
				if (mCurrentObject == null)
				{
					if (pLocalName.equals(XML_OBJECT))
					{
						mCurrentObject = new SnpsLicenseKey();
					}
					// Parse a field belonging to the license object
				} else if (mCurrentField == null)
				{
					if (pLocalName.equals(XML_FIELD))
					{
						// With no name attribute, getValue returns null, so the field stays closed
						// and its text is dropped.
						mCurrentField = pAttributes.getValue("name");
					}
				}
			}
		}

		/**
		 * SAX may split one text node across several calls, so each value is appended, not set;
		 * KEY text delivered as "A" then "B" gives LKey "AB". Field names other than the four
		 * below are ignored.
		 */
		public void characters(char[] pBuf, int pOffset, int pLength) throws SAXException
		{
			// A field has been found relating to a license object, so read the value
			if (mCurrentField != null)
			{
				String theValue = new String(pBuf, pOffset, pLength);

				if (mCurrentField.equals("KEY"))
				{
					mCurrentObject.setLKey(mCurrentObject.getLKey() + theValue);
				} else if (mCurrentField.equals("VALUE"))
				{
					mCurrentObject.setLValue(mCurrentObject.getLValue() + theValue);
				} else if (mCurrentField.equals("TYPE"))
				{
					mCurrentObject.setLType(mCurrentObject.getLType() + theValue);
				} else if (mCurrentField.equals("STOP"))
				{
					mCurrentObject.setLAction(mCurrentObject.getLAction() + theValue);
				}
			}

		}
	}
	// ------------------------------------------------------------

	public SnpsLicenseManager()
	{
		super();
		mLicenseEntries = new TreeMap();
		mLicenseInfoReader = new LicenseInfoReader(false);
		mBeenVerified = false;
	}

	public void addLicenseEntry(SnpsLicenseKey pLicense) throws ParseException
	{
		// TreeMap uses the keys' natural order, so a null LKey throws NullPointerException here.
		mLicenseEntries.put(pLicense.getLKey(), pLicense);
	}

	/**
	 * Each non-signature entry adds key, value, type and action with no separators; an entry with
	 * key "MAX", value "10", type "N" and action "X" adds "MAX10NX". getBytes uses the platform
	 * default charset, so non-ASCII values give JVM-dependent bytes.
	 */
	protected byte[] buildMessage()
	{
		Collection values = mLicenseEntries.values();

		StringBuffer sb = new StringBuffer();
		Iterator iterator = values.iterator();
		while (iterator.hasNext())
		{
			SnpsLicenseKey e = (SnpsLicenseKey) iterator.next();
			if (!e.getLKey().equals(SIGNATURE_KEY))
			{
				sb.append(e.getLKey());
				sb.append(e.getLValue());
				sb.append(e.getLType());
				sb.append(e.getLAction());
			}
		}
		return sb.toString().getBytes();
	}

	/**
	 * Runs each entry's own check in ascending key order; the first exception ends the loop and
	 * reaches the caller.
	 */
	public void check() throws SnpsLicenseFatalException, SnpsLicenseWarningException
	{
		Iterator it = getLicenseEntries().values().iterator();
		while (it.hasNext())
		{
			SnpsLicenseKey se = (SnpsLicenseKey) it.next();
			se.check();
		}
	}

	/**
	 * Each two-character pair is read as hex and shifted down by 128 to fit a signed byte: "FF"
	 * gives 255 - 128 = 127, "80" gives 0, "00" gives -128. An odd final character is dropped, and
	 * a non-hex pair throws NumberFormatException.
	 */
	private static byte[] decodeByteArray(String pString)
	{
		if (pString.length() == 0)
			return new byte[0];
		byte[] theBuf = new byte[pString.length() / 2];
		for (int i = 0; i < theBuf.length; i++)
		{
			int tmp = Integer.parseInt(pString.substring(i * 2, i * 2 + 2), 16);
			theBuf[i] = (byte) (tmp - 128);
		}
		return theBuf;
	}

	private SortedMap getLicenseEntries()
	{
		return mLicenseEntries;
	}

	/**
	 * Returns null when no entry has this key.
	 */
	public SnpsLicenseKey getLicenseEntry(String pKey)
	{
		SnpsLicenseKey entry = (SnpsLicenseKey) getLicenseEntries().get(pKey);
		return entry;
	}

	/**
	 * When no signature entry exists, an empty placeholder is created and stored in the map, so
	 * this call can add an entry; its empty value makes verify return false.
	 */
	protected SnpsLicenseKey getSignatureEntry()
	{
		SnpsLicenseKey entry = (SnpsLicenseKey) getLicenseEntries().get(SIGNATURE_KEY);
		if (entry == null)
		{
			entry = new SnpsLicenseKey();
			entry.setLKey(SIGNATURE_KEY);
			entry.setLValue("");
			entry.setLType("S");
			entry.setLAction("");
			try
			{
				addLicenseEntry(entry);
			}
			catch (java.text.ParseException ex)
			{
				// Not thrown by addLicenseEntry
			}
		}
		return entry;
	}

	/**
	 * Entries from earlier reads stay in the map and are merged with the new ones, and only the
	 * license-level info is reset; call removeAllLicenseEntries first to load a file on its own.
	 */
	public void readXML(InputStream pStream) throws ParserConfigurationException, SAXException, IOException
	{

		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();

		// Set validation to false since we do not need DTD validation.
		saxParserFactory.setValidating(false);

		// Enable namespace processing.
		saxParserFactory.setFeature("http://xml.org/sax/features/namespaces", true);

		// Disable namespace prefix info.
		saxParserFactory.setFeature("http://xml.org/sax/features/namespace-prefixes", false);

		// Do not resolve external entities.
		saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		SAXParser saxParser = saxParserFactory.newSAXParser();
		XMLReader xmlReader = saxParser.getXMLReader();
		// Reset licence info in case we've already read another file
		mLicenseInfoReader.clear();
		// Dispatch content handling to both the parser for the license keys, and the one for the license-level information
		xmlReader.setContentHandler(
			new DefaultHandlerDispatcher(new DefaultHandler[] { new LicenseXMLHandler(), mLicenseInfoReader }));
		// Parse errors propagate, and any entries already stored before the error stay in the map.
		xmlReader.parse(new InputSource(pStream));

	}

	/**
	 * mBeenVerified is left as it is, so a manager that has already verified keeps returning true
	 * from verify.
	 */
	public void removeAllLicenseEntries()
	{
		mLicenseEntries.clear();
	}

	/**
	 * Only a successful check is cached; a missing signature, a failed check or a signature the
	 * DSA engine rejects returns false and is tried again on the next call. Key and algorithm
	 * errors propagate to the caller.
	 */
	public boolean verify()
		throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, SignatureException
	{
		if (!mBeenVerified)
		{
			/* Decode the public key */
			X509EncodedKeySpec pkStrSpec = new X509EncodedKeySpec(new SnpsLicenseStringDecoder().decodeString(RealK));
			// The decoded bytes must form an X.509 SubjectPublicKeyInfo for a DSA key, or
			// generatePublic throws InvalidKeySpecException.
			KeyFactory keyFactory = KeyFactory.getInstance("DSA");
			PublicKey pKey = keyFactory.generatePublic(pkStrSpec);
			SnpsLicenseKey se = getSignatureEntry();
			// The empty placeholder from getSignatureEntry ends here, before any message is built.
			if (se.getLValue().length() == 0)
			{
				/* Cannot verify without a signature */
				return false;
			}
			// The signature text is turned into bytes with decodeByteArray, so it must be written
			// in that shifted hex form.
			Signature dsa = Signature.getInstance("SHA1withDSA");
			dsa.initVerify(pKey);
			byte[] message = buildMessage();
			dsa.update(message);
			try
			{
				// A malformed signature makes verify throw SignatureException instead of returning
				// false; both cases end up as false.
				mBeenVerified = dsa.verify(decodeByteArray(se.getLValue()));
			}
			catch (SignatureException se2)
			{
				/* We got a SignatureException, the signature is not verifiable */
				return false;
			}
		}
		return mBeenVerified;
	}

	/**
	 * Looks in the classpath root first and, failing that, opens a file from disk; the caller gets
	 * an open stream and must close it.
	 */
	public static InputStream giveLicenseFileAsStream(String pLicenseFileName, Class pSourceClass)
		throws FileNotFoundException
	{
		InputStream is;
		is = pSourceClass.getResourceAsStream("/" + pLicenseFileName);
		if (is == null)
		{
			// Fall back to a license file in the jar's directory (external to it)
			String licenseFileName = pLicenseFileName;
			if (SnpsTools.isInZip())
			{
				String classname = pSourceClass.getName();
				// Convert a class name like com.torrorix.core.SnpsMsg in
				// com/torrorix/core/SnpsMsg.class
				String resname = classname.replace('.', '/').concat(".class");

				ClassLoader loader = pSourceClass.getClassLoader();
				URL resourceUrl = loader.getResource(resname);
				// Turns escapes such as %20 back into characters so the path can be opened as a
				// file; the one-argument form uses the platform default encoding.
				String url = URLDecoder.decode(resourceUrl.toString());
				// Adding 6 skips "file:" and the slash after it and stops at the "!" that ends the
				// jar path: "jar:file:/opt/app/lib/x.jar!/com/A.class" gives "opt/app/lib/x.jar",
				// and "jar:file:/C:/app/x.jar!/..." gives "C:/app/x.jar".
				String filename = url.substring(url.indexOf("file:") + 6, url.indexOf("!"));

				// Extract current directory name.
				if (filename.indexOf("/") != -1)
				{
					// Keeps the directory with its trailing separator: "opt/app/lib/x.jar" becomes
					// "opt/app/lib/".
					filename = filename.substring(0, filename.lastIndexOf("/")) + "/";
				} else if (filename.indexOf("\\") != -1)
				{
					filename = filename.substring(0, filename.lastIndexOf("\\")) + "\\";
				} else
				{
					// With no separator, the bare file name is resolved against the working
					// directory.
					filename = "";
				}

				// Puts back the leading slash removed by the offset above, so "opt/app/lib/"
				// becomes "/opt/app/lib/" on systems whose separator is "/".
				if (System.getProperty("file.separator").equals("/") && !filename.startsWith("/"))
				{
					filename = "/" + filename;
				}

				licenseFileName = filename + licenseFileName;
			} else
			{
				// When the classes are not loaded from a zip, the only disk location tried is the
				// root of drive c:.
				licenseFileName = "c:\\" + licenseFileName;
			}
			try
			{
				// The guard skips building the argument array when FINER logging is off.
				if (LicenseLogger.LOGGER.isLoggable(OdiLevels.FINER))
				{
					LicenseLogger.LOGGER.log(OdiLevels.FINER, "license.found.file", new Object[] { licenseFileName });
				}
				is = new FileInputStream(licenseFileName);
			}
			catch (FileNotFoundException e)
			{
				// The new exception names both the requested file and the full path that was
				// tried.
				throw new FileNotFoundException(
					"File "
						+ pLicenseFileName
						+ " not found in the classpath nor in the jar's directory (which was "
						+ licenseFileName
						+ ")");

			}
		} else
		{
			LicenseLogger.LOGGER.finer("license.found");
		}
		return is;
	}

	/**
	 * Reflects the most recent readXML call, since readXML clears the info reader before parsing.
	 */
	public String getKeyType()
	{
		return mLicenseInfoReader.getKeyType();
	}

	/**
	 * @return Returns the templateName.
	 */
	public String getTemplateName()
	{
		return mLicenseInfoReader.getTemplateName();
	}

}
