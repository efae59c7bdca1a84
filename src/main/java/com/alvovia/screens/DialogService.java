/*
 * Creates the backdrop once, then turns each showDialog or showSimpleDialog call into a new
 * ConfirmDialog or InfoDialog added to the game's world. Every dialog of a kind shares the same
 * tint, backdrop region and library name. Each call logs the title and message before creating the
 * dialog.
 */
package com.alvovia.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.alvovia.DialogHandler;
import com.alvovia.core.BaseGame;
import com.alvovia.logging.LogDispatcher;

/**
 * Класс, отвечающий за вызов диалогов
 */
public class DialogService implements DialogHandler {
	
	private Color tint;
	private Texture texture;
	private com.badlogic.gdx.graphics.g2d.TextureRegion background;
	
	private BaseGame game;
	private String infoLibraryName;
	private String confirmLibraryName;
	private boolean swap;
	
	/**
	 * Конструктор
	 * @param texturePath Путь до файла с текстурой фона диалога
	 * @param tint Цвет тени/затемнения при показе диалога 
	 */
	public DialogService(BaseGame game, String texturePath, Color tint, String confirmLibraryName, String infoLibraryName, boolean swap){
		this.game = game;
		this.tint = tint;
		this.confirmLibraryName = confirmLibraryName;
		this.infoLibraryName = infoLibraryName;
		this.swap = swap;
		
		texture = new Texture(texturePath);
		// A 1x1 region at pixel (1,1) of the texture; DialogBase.render stretches it over the
		// whole viewport and tints it.
		background = new com.badlogic.gdx.graphics.g2d.TextureRegion(texture, 1, 1, 1, 1);
	}
	
	@Override
	public void showDialog(String title, String message, final Runnable onYes,
            final Runnable onNo, String yesText, String noText) {
		LogDispatcher.getInstance().logInfo("callConfirmDialog title:" + title + " message:" + message);
		// swap is passed as the dialog's reverse flag, which exchanges the X positions of the yes
		// and no buttons.
		game.getWorld().add(new ConfirmDialog(game, confirmLibraryName, 
				title, 
				message, 
				onYes,
				onNo,
				yesText, 
				noText, background, tint, swap));
	}

	@Override
	public void showSimpleDialog(String title, String message,
			Runnable onOk, String okText) {
			LogDispatcher.getInstance().logInfo("callInfoDialog title:" + title + " message:" + message);
			// The ok callback runs both on the button and on back or escape, since both go through
			// InfoDialog.cancel.
			game.getWorld().add(new InfoDialog(game, infoLibraryName, title, message, onOk, okText, background, tint));
	}
}
