package robo.world.generator;

import java.util.Random;

/**
 * A maze of w by h cells made by a seeded depth-first search, printed as map text with walls of
 * txtBlock characters and the robot start '@' in the top left cell.
 */
public class Maze {
    public char txtBlock = 'A';
    private final int w;
    private final int h;
    private final Random random;
    /**
     * (2w+1) by (2h+1) grid, [y][x]; true is wall.
     */
    private final boolean[][] wall;

    public Maze(int w, int h, int seed) {
        this.w = w;
        this.h = h;
        this.random = new Random(seed);
        wall = new boolean[2 * h + 1][2 * w + 1];
        for (boolean[] row : wall) {
            java.util.Arrays.fill(row, true);
        }
    }

    /**
     * Carves the passages: from the top left cell, walks to a random unvisited neighbour and
     * backtracks when there is none.
     */
    public void generateDepthFirstSearch() {
        boolean[][] visited = new boolean[h][w];
        int[] stack = new int[w * h];
        int top = 0;
        stack[top++] = 0;
        visited[0][0] = true;
        wall[1][1] = false;
        int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (top > 0) {
            int cx = stack[top - 1] % w;
            int cy = stack[top - 1] / w;
            int[] options = new int[4];
            int n = 0;
            for (int i = 0; i < 4; i++) {
                int nx = cx + steps[i][0];
                int ny = cy + steps[i][1];
                if (nx >= 0 && ny >= 0 && nx < w && ny < h && !visited[ny][nx]) options[n++] = i;
            }
            if (n == 0) {
                top--;
                continue;
            }
            int[] step = steps[options[random.nextInt(n)]];
            int nx = cx + step[0];
            int ny = cy + step[1];
            visited[ny][nx] = true;
            wall[2 * cy + 1 + step[1]][2 * cx + 1 + step[0]] = false;
            wall[2 * ny + 1][2 * nx + 1] = false;
            stack[top++] = ny * w + nx;
        }
    }

    private String grid() {
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < wall.length; y++) {
            for (int x = 0; x < wall[y].length; x++) {
                sb.append(y == 1 && x == 1 ? '@' : wall[y][x] ? txtBlock : ' ');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Loadable map text.
     */
    public String toString() {
        return "map:\n" + grid();
    }

    public void toText() {
        System.out.print(grid());
    }

    public void toHTML() {
        StringBuilder sb = new StringBuilder("<html><body><table cellspacing=\"0\" cellpadding=\"0\">\n");
        for (boolean[] row : wall) {
            sb.append("<tr>");
            for (boolean b : row) {
                sb.append("<td width=\"10\" height=\"10\" bgcolor=\"").append(b ? "black" : "white").append("\"></td>");
            }
            sb.append("</tr>\n");
        }
        System.out.println(sb.append("</table></body></html>"));
    }
}
