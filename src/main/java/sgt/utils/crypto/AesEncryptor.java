package sgt.utils.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor implements  Encryptor{
  private SecretKeySpec key;
  private IvParameterSpec iv;

  public AesEncryptor(byte[] key, byte[] iv){
    this.key = new SecretKeySpec(key, "AES");
    this.iv = new IvParameterSpec(iv);
  }
  
  @Override
  public byte[] encrypt(byte[] data){
    // Key and iv come from the constructor. If either is missing, this throws before any cipher
    // is built.
    if(key == null || iv == null){
      throw new NullPointerException("AES Key is not ready yet.");
    }
    
    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, key, iv);
      return cipher.doFinal(data);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Any cipher failure is printed and gives null, so callers must check the result.
    return null;
  }
}
