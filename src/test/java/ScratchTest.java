import java.util.List;
import org.junit.Test;

public class ScratchTest {
	@Test
	public void explore() throws Exception {
		GameHarness.reset();
		for (int s = 0; s < 15; s++) {
			LevelScreen.stage = (byte) s;
			GameCanvas.setScreen((byte) 6);
			int n = 0;
			while (GameHarness.screen() == 6 && n++ < 100) GameHarness.paint();
			LevelScreen g = GameCanvas.instance.game;
			List<String> d = GameHarness.paint();
			System.out.println("stage " + s + " screen " + GameHarness.screen() + " after " + n + " total " + g.enemyTotal + " player " + g.player.posX + "," + g.player.posY + " props " + g.props.length + " drawn " + d.size() + " " + d);
		}
		// play stage 0
		LevelScreen.stage = 0;
		GameCanvas.setScreen((byte) 6);
		while (GameHarness.screen() != 25) GameHarness.paint();
		for (int i = 0; i < 15; i++) GameHarness.paint();
		GameHarness.press(-5);
		int n = 0;
		while (GameHarness.screen() == 25 && n++ < 100) GameHarness.paint();
		System.out.println("screen " + GameHarness.screen());
		LevelScreen g = GameCanvas.instance.game;
		for (int i = 0; i < 300; i++) {
			GameHarness.paint();
			if (i % 5 == 0) { GameCanvas.instance.keyPressed(-5); GameCanvas.instance.keyReleased(-5); }
			if (i % 30 == 0) System.out.println("t" + i + " screen " + GameHarness.screen() + " wave " + g.wave + " spawned " + g.spawned + " kills " + g.killCount + " lives " + g.player.layer + " armour " + g.player.speed + " score " + g.score + " pos " + g.player.posX + "," + g.player.posY + " effects " + Sprite.effects.size() + " shots " + Sprite.objects.size() + "/" + Sprite.particles.size());
		}
	}
}
