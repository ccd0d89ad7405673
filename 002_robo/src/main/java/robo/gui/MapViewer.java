/*
 * Opens a window that draws a tile map at 5 pixels per tile: a blue background with a black square
 * for each tile that is not clear. The constructor prints the map to standard output, renders the
 * image once and shows it, so later changes to the map are not reflected.
 */
package robo.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import robo.world.TileMap;

public class MapViewer {
    private TileMap tileMap;
    int tileSize = 5;

    public MapViewer(TileMap map) {
        tileMap = map;
        System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        System.out.println(tileMap);

        ImageIcon ii = new ImageIcon(createMapImage());
        JFrame frame = new JFrame("Map");
        int w = tileMap.getWidth();
        int h = tileMap.getHeight();
        // The frame is sized to the image, and the frame's own decorations are part of that size.
        // For example, a 20 by 10 map gives 100 by 50 pixels.
        int ws = w * tileSize;
        int hs = h * tileSize;

        frame.setSize(ws, hs);
        frame.getContentPane().add(new JLabel(ii));
        frame.setVisible(true);

    }

    private Image createMapImage() {
        int w = tileMap.getWidth();
        int h = tileMap.getHeight();
        int ws = w * tileSize;
        int hs = h * tileSize;

        // A three-byte BGR image has no alpha channel, so the blue fill covers every pixel.
        BufferedImage bi = new BufferedImage(ws, hs, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D big = bi.createGraphics();
        big.setColor(Color.blue);
        big.fill(new Rectangle(0, 0, ws, hs));

        // fill every blocked tile
        big.setColor(Color.black);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // x is the column and becomes the horizontal pixel offset; y is the row.
                if (!tileMap.isClear(x, y)) {
                    big.fill(new Rectangle(x * tileSize, y * tileSize, tileSize, tileSize));
                }
            }
        }

        return bi;
    }
}
