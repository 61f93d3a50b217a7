/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart.exports;

import com.steema.teechart.Dimension;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Writes the chart's image: here a blank image of the asked size. */
public class ImageExport {

	private BufferedImage image;

	public BufferedImage image(Dimension size) {
		image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		return image;
	}

	public Format getJPEG() {return new Format("jpg");}

	public class Format {

		private final String type;

		Format(String type) {this.type = type;}

		public void save(String fileName) throws IOException {
			ImageIO.write(image, type, new File(fileName));
		}
	}
}
