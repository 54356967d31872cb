/*
 * Decodes a binary player-point record into a Metrics object: one int is read and discarded, then
 * five doubles are read in fixed order into minValue, maxValue, average, total and scale.
 */
package sgt.utils.website.fdsapi;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import sgt.utils.device.LittleEndianInputStream;
import sgt.utils.website.model.ModelRecords.Metrics;

public final class BinaryPlayerPointParser {
	public static void parseBinaryPlayerPoint(final byte[] data, Metrics out) {
		ByteArrayInputStream bais = null;
		LittleEndianInputStream lis = null;
		
		try {
			bais = new ByteArrayInputStream(data);
			lis = new LittleEndianInputStream(bais);

			// leading transaction code, skipped
			lis.readInt();
			
			// Each value arrives multiplied by 100, so a stored 12345.0 becomes 123.45.
			out.minValue = lis.readDouble() / 100.0;
			out.maxValue = lis.readDouble() / 100.0;
			out.average = lis.readDouble() / 100.0;
			out.total = lis.readDouble() / 100.0;
			out.scale = lis.readDouble() / 100.0;
		} catch (Exception ex) {
			ex.printStackTrace();
			if (out != null) {
				// On any failure all five fields go back to a fresh Metrics' defaults, so a short
				// buffer does not leave some fields set and others stale.
				Metrics empty = new Metrics();
				out.minValue = empty.minValue;
				out.maxValue = empty.maxValue;
				out.average = empty.average;
				out.total = empty.total;
				out.scale = empty.scale;
			}
		} finally {
			if (bais != null) try { bais.close(); } catch (IOException ex) { ex.printStackTrace(); }
			if (lis != null) try { lis.close(); } catch (IOException ex) { ex.printStackTrace(); }
		}
	}

}
