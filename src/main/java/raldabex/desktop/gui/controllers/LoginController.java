/*
 * Drives the login form. It fills the language and saved-login lists from the model; the login
 * button then signs in with a password, or checks a token saved for that login, and passes the
 * resulting Token to the caller's callback. Choosing a language stores its code and asks the
 * caller to rebuild the stage, because the translation bundle is fixed at construction. A listener
 * on the login text keeps the password field and checkbox in step with whether a token is saved.
 */
package raldabex.desktop.gui.controllers;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;

import raldabex.desktop.Main;
import raldabex.desktop.gui.DialogUtils;
import raldabex.desktop.gui.Resources;
import raldabex.desktop.json.ApiException;
import raldabex.desktop.model.Language;
import raldabex.desktop.model.Token;
import raldabex.desktop.model.repository.GetterRespository;
import raldabex.desktop.model.repository.Model;
import raldabex.desktop.network.NetworkException;

public class LoginController extends AbstractController {

	@FXML
	private Label lblAppNameVersion;
	@FXML
	private ComboBox<String> comboEditLogin;
	@FXML
	private PasswordField txtPass;
	@FXML
	private CheckBox chkSaveToken;
	@FXML
	private Button btnLogin;
	@FXML
	private Label lblStatus;
	@FXML
	private ComboBox<Language> comboLang;

	private final Consumer<Token> onSuccessLogin;
	private final Runnable reloadLoginStage;
	private final ResourceBundle bundle;

	public LoginController(Model model, Consumer<Token> onSuccessLogin, Runnable reloadLoginStage)
			throws IOException {
		super(null, model);
		this.onSuccessLogin = onSuccessLogin;
		this.reloadLoginStage = reloadLoginStage;
		// These fields are set before loadFxml because loading runs initialize, which already
		// reads model and bundle.
		this.bundle = model.getTranslations().get("login");

		loadFxml(Resources.FXML_LOGIN, bundle);
	}

	@FXML
	void btnLoginClick(ActionEvent event) {
		String login = comboEditLogin.getEditor().getText();
		String token = model.getPreferences().getAuthToken(login);
		boolean longtoken = chkSaveToken.isSelected();
		try {
			Token logToken;
			// The code treats an empty saved token as no token, so a password login is needed.
			if (token.isEmpty()) {
				String pass = txtPass.getText();
				logToken = model.getAuthRepository().loginUser(login, pass, longtoken);
				if (longtoken) {
					model.getPreferences().setAuthToken(login, logToken.getToken());
				}
				model.getPreferences().addSavedLogin(login);
			} else {
				logToken = model.getAuthRepository().checkToken(token);
			}
			onSuccessLogin.accept(logToken);
		} catch (NetworkException e) {
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), bundle.getString("comm.error"));
		} catch (ApiException e) {
			// A rejected saved token is wiped and the form re-enabled, so the next attempt uses
			// the password.
			if (!token.isEmpty()) {
				model.getPreferences().setAuthToken(login, "");
				refreshAfterLoginInputText();
			}
			lblStatus.setText(e.getMessage());
		}
	}

	@FXML
	void comboLangChange(ActionEvent event) {
		Language lang = comboLang.getValue();
		model.getPreferences().setLanguageCode(lang.getCode());
		reloadLoginStage.run();
	}

	@Override
	public void initialize(URL url, ResourceBundle res) {
		lblAppNameVersion.setText(Main.props.getAppNameAndVersion());

		try {
			Language[] languages = model.getGetterRespository().getAllLanguages();
			comboLang.getItems().setAll(languages);

			String langCode = model.getPreferences().getLanguageCode();
			Language current = GetterRespository.getLangByCodeOrEnglish(langCode, languages);
			comboLang.setValue(current);

			GetterRespository.IndexApiInfo indexApiInfo = model.getGetterRespository().getIndexApiInfo();
			if (!indexApiInfo.getLoginInfo().isEmpty()) {
				DialogUtils.warning(indexApiInfo.getLoginInfo(), "Informacje dla użytkownika");
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			DialogUtils.error(e.getMessage(), bundle.getString("comm.error"));
		} catch (ApiException e) {
			e.printStackTrace();
			lblStatus.setText(e.getMessage());
		}
		
		// This runs outside the try, so saved logins appear even when the server calls above
		// failed.
		comboEditLogin.getItems().addAll(model.getPreferences().getSavedLogins());
		comboEditLogin.getEditor().textProperty().addListener((observable, oldVal, newVal) -> {
			refreshAfterLoginInputText();
		});
	}

	@Override
	public void refresh(Object sender) {
	}

	private void refreshAfterLoginInputText() {
		String login = comboEditLogin.getEditor().getText();
		String token = model.getPreferences().getAuthToken(login);
		// With a token saved, the password is cleared and locked and the save-token choice is
		// fixed, because the token is used instead.
		if (!token.isEmpty()) {
			txtPass.clear();
			txtPass.setDisable(true);
			txtPass.setPromptText(bundle.getString("login.token"));
			chkSaveToken.setDisable(true);
		} else {
			txtPass.setDisable(false);
			txtPass.setPromptText("");
			chkSaveToken.setDisable(false);
		}
	}

}
