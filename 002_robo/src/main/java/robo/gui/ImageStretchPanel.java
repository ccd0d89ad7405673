package robo.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A panel that shows one image, stretched to the panel or at its natural size.
 * A missing image leaves the panel empty.
 */
public class ImageStretchPanel extends JPanel {

    private final Image image;
    private final boolean stretch;

    /** Shows the image stretched to the panel. */
    public ImageStretchPanel(Image image) {
        this(image, true);
    }

    /**
     * @param imagePath the image file
     * @param stretch true to fill the panel, false to draw the image at its natural size
     */
    public ImageStretchPanel(String imagePath, boolean stretch) {
        this(new ImageIcon(imagePath).getImage(), stretch);
    }

    private ImageStretchPanel(Image image, boolean stretch) {
        this.image = image;
        this.stretch = stretch;
        if (image != null && image.getWidth(null) > 0)
            setPreferredSize(new Dimension(image.getWidth(null), image.getHeight(null)));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image == null || image.getWidth(null) <= 0)
            return;
        if (stretch)
            g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
        else
            g.drawImage(image, 0, 0, this);
    }
}
