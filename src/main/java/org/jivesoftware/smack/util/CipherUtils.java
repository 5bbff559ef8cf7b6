/*
 * Wraps javax.crypto for the stream framing code: AES/CBC encryption and decryption with a key and
 * IV taken from strings, and RSA with a public key given as Base64 X.509 text. Key and IV strings
 * become 16-byte arrays by copying their bytes into a zeroed array. The fixed-IV variants use
 * GoComOutputStream.IV, and the dynamic variants take the IV as an argument. RSA work is split
 * into chunks because one RSA operation handles only a bounded input size. Every method catches
 * any exception, prints it and returns null, so callers must test the result for null.
 */
package org.jivesoftware.smack.util;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.jivesoftware.smack.XMPPConnection;

public class CipherUtils {
	
	private static final String RSA_MODEL = "RSA/ECB/PKCS1Padding";
    
    /**
     * Base64 text of an X.509 public key, decoded on each RSA call; GoComInputStream passes it for
     * type-4 frames. It is public and not final, so it can be replaced at runtime.
     */
    public static String publicRSA = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCYCF6l7QYJkvwkjzQq6t7AznbALAqbvflTNtofy/OOJAbGB0L5rVCOnCkQelCrF6sIhtWNBYwVyto2rlrkFPVpMfoAsw/vfEyfa+2g+Ys4Mx1kN/gujcU13RAbPbblmQKwbZESEDPKsy5Ey2NkH48sd3C4D19KqeNxrJ68A+7ECwIDAQAB";
	
	/**
	 * Encrypts length bytes of output starting at offset with the fixed IV. A 20-byte input gives
	 * 32 bytes of ciphertext, because the padding always rounds up to the next 16-byte block.
	 */
	public static byte[] encryptByAes(String key, byte[] output, int offset, int length) {
	        try {
	            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	            IvParameterSpec ivParameterSpec = getIv();
	            SecretKeySpec secretKeySpec = new SecretKeySpec(getRawKey(key.getBytes()), "AES");
	            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
	            return cipher.doFinal(output, offset, length);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }

	        return null;
	    }

	    // Zero-pads the key bytes to 16 bytes
	    private static byte[] getRawKey(byte[] seed) throws Exception {
	    	// A 5-byte key fills bytes 0 to 4 and leaves 11 zero bytes. A key longer than 16 bytes
	    	// makes arraycopy throw, which the calling methods catch and turn into null.
	    	byte[] keynew=new byte[16];
	    	System.arraycopy(seed, 0, keynew, 0, seed.length);
	        return keynew;
	    }
	    
	    /**
	     * Pads GoComOutputStream.IV to 16 bytes the same way getRawKey pads a key, so every call
	     * builds the same IV.
	     */
	    private static IvParameterSpec getIv() {
	    	byte[] newIv=new byte[16];
	        byte[] KEY= GoComOutputStream.IV.getBytes();
		    System.arraycopy(KEY, 0, newIv, 0, KEY.length);	
	        IvParameterSpec iv = new IvParameterSpec(newIv);
	        return iv;
	    }
	    
	    /**
	     * Reverses encryptByAes over the whole input with the same key padding and fixed IV. If
	     * the provider does not recognise the PKCS7Padding name, getInstance throws and the method
	     * returns null.
	     */
	    public static byte[] decryptByAes(String key, byte[] input) {
	        try {
	            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
	            IvParameterSpec ivParameterSpec = getIv();
	            SecretKeySpec secretKeySpec = new SecretKeySpec(getRawKey(key.getBytes()), "AES");
	            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec,ivParameterSpec);
	            return cipher.doFinal(input);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return null;
	    }
	    
	    /**
	     * Same as encryptByAes, but the IV comes from the iv argument through getIvDynamic, so
	     * decryption must use the same IV string.
	     */
	    public static byte[] encryptByAesDynamic(String key,String iv, byte[] result, int offset, int length) {
	        try {
	            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	            IvParameterSpec ivParameterSpec = getIvDynamic(iv);
	            SecretKeySpec secretKeySpec = new SecretKeySpec(getRawKey(key.getBytes()), "AES");
	            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
	            return cipher.doFinal(result, offset, length);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }

	        return null;
	    }
	    
	    /**
	     * An IV string longer than 16 bytes makes arraycopy throw. The callers in this class catch
	     * that and return null.
	     */
	    public static IvParameterSpec getIvDynamic(String iv) {
	    	byte[] newIv=new byte[16];
	        byte[] KEY= iv.getBytes();
		    System.arraycopy(KEY, 0, newIv, 0, KEY.length);	
	        IvParameterSpec ivParameterSpec = new IvParameterSpec(newIv);
	        return ivParameterSpec;
	    }
	    
	    /**
	     * Decrypt counterpart of encryptByAesDynamic. GoComInputStream uses it for type-5 frames
	     * with GoComOutputStream.KEY and GoComOutputStream.IV.
	     */
	    public static byte[] decryptByDynamicAes(String key,String iv, byte[] result) {
	        try {
	            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
	            
	            IvParameterSpec ivParameterSpec = getIvDynamic(iv);
	            
	            SecretKeySpec secretKeySpec = new SecretKeySpec(getRawKey(key.getBytes()), "AES");
	            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
	            return cipher.doFinal(result);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return null;
	    }
	    
	    /**
	     * Decrypts cipherData in blocks of MAX_DECRYPT_BLOCK bytes, passing each block to doFinal
	     * on its own and appending the results in order. For 256 bytes of input, the blocks start
	     * at 0 and 128.
	     */
	    public static byte[] decryptByRsaPublic(byte[] cipherData,String publicRSA){
	        try {  
	            // The flag 2 is the value of android.util.Base64.NO_WRAP.
	            byte[] decoded = android.util.Base64.decode(publicRSA, 2);  
	            PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));  
	            Cipher instance = Cipher.getInstance(RSA_MODEL);  
	            instance.init(Cipher.DECRYPT_MODE, pubKey);  
	            int dataLength = cipherData.length;  
	            int dataTemp=0;  
	            int index=0;  
	            ByteArrayOutputStream out = new ByteArrayOutputStream();  
	            // Decrypt block by block
	            while(dataLength-dataTemp>0){  
	                byte[] doFinal ;  
	                if(dataLength-dataTemp>MAX_DECRYPT_BLOCK){  
	                    doFinal = instance.doFinal(cipherData, dataTemp, MAX_DECRYPT_BLOCK);  
	                }else{  
	                    doFinal = instance.doFinal(cipherData, dataTemp, dataLength-dataTemp);  
	                }  
	                out.write(doFinal, 0, doFinal.length);  
	                index++;  
	                // The next offset is recomputed from the block count rather than added to, so
	                // dataTemp goes 0, 128, 256 and so on until it reaches dataLength.
	                dataTemp=index*MAX_DECRYPT_BLOCK;  
	            }  
	            byte[] byteArray = out.toByteArray();  
	            out.close(); 
	            return byteArray;
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        }  
	        return null;  
	    }
	    
	    /**
	     * These sizes fit PKCS#1 v1.5 padding with a 128-byte RSA modulus: 11 bytes of padding
	     * leave 117 bytes of input per block, and each output block is 128 bytes.
	     */
	    private static final int MAX_ENCRYPT_BLOCK = 117;  
	  
	    private static final int MAX_DECRYPT_BLOCK = 128;
	    
	    /**
	     * Encrypts length bytes of cipherData from offset in chunks of at most 117 bytes, each
	     * becoming one RSA block. For example, 250 bytes give chunks of 117, 117 and 16, and 384
	     * bytes of output with a 128-byte key.
	     */
	    public static byte[] encryptByRsaPublic(byte[] cipherData,String publicRSA,int offset, int length){
	    	
	        try {  
	            byte[] decoded = android.util.Base64.decode(publicRSA, 2);  
	            PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));  
	            Cipher instance = Cipher.getInstance(RSA_MODEL);  
	            instance.init(Cipher.ENCRYPT_MODE, pubKey); 
	            int dataTemp=0;  
	            int index=0;  
	            ByteArrayOutputStream out = new ByteArrayOutputStream();  
	            // Encrypt block by block
	            while(length-dataTemp>0){  
	                byte[] doFinal ;  
	                if(length-dataTemp>MAX_ENCRYPT_BLOCK){  
	                    doFinal = instance.doFinal(cipherData, offset+dataTemp, MAX_ENCRYPT_BLOCK);  
	                }else{  
	                    doFinal = instance.doFinal(cipherData, offset+dataTemp, length-dataTemp);  
	                }  
	                out.write(doFinal, 0, doFinal.length);  
	                index++;  
	                dataTemp=index*MAX_ENCRYPT_BLOCK;  
	            }  
	            byte[] byteArray = out.toByteArray();  
	            out.close();  
	            return byteArray; 
	        } catch (Exception e) { 
	        	if(XMPPConnection.logger!=null)XMPPConnection.logger.warning("send:" + new String(cipherData) + e.toString());
	            e.printStackTrace();  
	        }  
	        return null;  
	    }
}
