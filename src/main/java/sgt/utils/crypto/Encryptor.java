/*
 * Contract for encrypting a byte array and returning the resulting bytes.
 */
package sgt.utils.crypto;

public interface Encryptor {
  public byte[] encrypt(byte[] data);
}
