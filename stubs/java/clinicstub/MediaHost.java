/*
 * Stands in for the media host https://media-host.example/: the ad list /ads/soong/list.txt
 * (ads.txt, read by ADHelper and ADItem) and the pictures listed in pictures.txt (the ads'
 * /ads/soong/<name>-640-100.png, the news and baby album pictures Picasso loads), each drawn here
 * as a solid-colour PNG.
 */
package clinicstub;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

final class MediaHost {
	static Http.Response handle(Http.Request r) {
		if (r.path().equals("/ads/soong/list.txt"))
			return Http.text(200, String.join("\n", ClinicStub.data("ads.txt")) + "\n");
		for (String line : ClinicStub.data("pictures.txt")) {
			String[] f = line.split(",");
			if (f[0].equals(r.path()))
				return png(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3], 16));
		}
		return Http.text(404, "no such file: " + r.path() + "\n");
	}

	private static Http.Response png(int width, int height, int rgb) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new Http.Response(200, "image/png", out.toByteArray());
	}
}
