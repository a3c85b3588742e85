package com.callalin.dominations;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

// For devices that are M and later.
public class AndroidMPermsHandler
{
  // =======================================================================================================================================
  // Nested Class
  // =======================================================================================================================================
  private enum Languages     		// Define what languages we support.
  { English(0),
    French(1),
    Dutch(2),
    SpanishLATM(3),
    Portuguese(4),
    Chinese(5),
    Japanese(6),
	Korean(7),
	Russian(8),
    Turkish(9),
    Italian(10);
    
    /**
     * getValue() must equal the constant's position in the declaration, because the language
     * search indexes values() by position while the texts are indexed by this id.
     */
    private final int langId;

    Languages(int id) { langId = id; }
    public int getValue() { return langId; }
  }

  //=====================================================================================================
  // Constants
  //=====================================================================================================
  static final int SETTINGS_RESULT = 1337;    // Used for the activity result when returning from open settings func.

  //=====================================================================================================
  // Localized texts used for popups.
  //=====================================================================================================
  private String[] m_langCodes = new String[]{ "en", "fr", "de", "es", "pt", "zh", "ja", "ko", "ru", "tr", "it" };
  /**
   * Every text array here, m_langCodes included, is indexed in Languages order.
   * CheckAndRequestPermissions maps the matched code's position straight to Languages.values(),
   * and getValue() then indexes the texts. A new language needs an entry at the same position in
   * every array plus an enum value with the next id. Otherwise the lookups pick the wrong text or
   * throw ArrayIndexOutOfBoundsException.
   */
  private String[] m_rationaleTitleText = new String[]{ "Permissions", "Autorisations Requises", "Erforderliche Genehmigung", "Permisos requeridos", "Permissões Necessárias", "權限", "許可", "권한 허용", "Необходимы Разрешения", "Gerekli İzinler", "Autorizzazioni"};

  //===========================================================================================================================================
  // Rational Popup content
  //===========================================================================================================================================
  // Text is in order as defined by Languages Enum =>
  // "English", "French", "Dutch", "SpanishLATM", "Portuguese", "Chinese", "Japanese", "Korean", "Russian", "Turkish", "Italian"
  private String[] m_phoneRational =
  {
	  // English
	  "PHONE: For this application to fully function access to ‘PHONE' permission is required." + " Please allow the permission.",
      // French
      "TELEPHONE: Pour que cette application fonctionne complètement, l'accès à la permission 'TELEPHONE' est nécessaire. Permettez la permission.",
      // Dutch
      "TELEFON: Für diese Anwendung ist für einen vollständigen Zugriff auf ‘TELEFON' eine Genehmigung nötig. Bitte genehmigen Sie dies.",
      // SpanishLATAM
      "TELÉFONO: para que esta aplicación funcione correctamente se necesita tener permiso para acceder a 'TELÉFONO'. Dar permiso.",
      // Portuguese
      "TELEFONE: Para essa aplicação funcionar completamente, é necessário permissão para acesso ao \"TELEFONE\". Por favor, conceda a permissão.",
      // Chinese
      "為正常使用該畫面內所需功能，必須開啟'電話'的存取權限。請同意權限。",
      // Japanese
      "電話:この操作を実行するには、「電話」へのアクセス権限が必要です。権限を許可してください。",
      // Korean
      "전화:이 화면 내에서 필요한 기능을 정상적으로 사용하기 위해 ‘전화’의 접근 권한이 필요합니다.권한을 승인해주세요.",
      // Russian
      "ТЕЛЕФОН: Приложению требуется полный доступ к функции \"ТЕЛЕФОН\". Пожалуйста, разрешите доступ.",
      // Turkish
      "TELEFON: Bu uygulamanın tam fonksiyonunda kullanılabilmesi için 'TELEFON' izninin verilmesi gerekir. Lütfen yetki verin.",
      // Italian
      "TELEFONO: per far funzionare correttamente questa applicazione è necessario permettere l'accesso a 'TELEFONO'. Si prega di concedere il permesso."
   };

  //===========================================================================================================================================
  // Permission Declined Content
  //===========================================================================================================================================
  private String[] m_declinedRational =
  {
	// English
	"This application requires certain permissions to access your device. " +
	"These are needed for game operation, security and account access. " +
	"Please accept these permissions to allow the game to launch. \n\n" +
	"You can reset app permissions in your devices' settings menu at any time.",
	// French
    "Cette application requiert certaines autorisations pour accéder à votre appareil. " +
    "Elles sont requises pour les opérations du jeu, la sécurité et l'accès à votre compte. " +
    "Merci d'accepter ces autorisations pour permettre au jeu de se lancer. \n\n" +
    "Vous pouvez redémarrer les permissions dans le menu propriété de vos appareils à n'importe quel moment.",

	// German
	"Diese Anwendung verlangt gewisse Genehmigungen, um auf dein Gerät zugreifen zu können. " +
    "Sie sind für den Betrieb des Spiels, die Sicherheit und den Zugriff auf das Konto nötig. " +
    "Erlaube bitte diese Genehmigungen, um das Spiel zu starten. \n\n" +
    "Sie können die Genehmigungen für Anwendungen im Einstellungsmenü Ihres Geräts jederzeit zurücksetzen.",
	
	// SpanishLATAM
	"Esta aplicación requiere ciertos permisos para acceder a su dispositivo. " +
    "Éstos se necesitan para la operación del juego, seguridad y acceso a la cuenta. " +
    "Por favor, acepte estos permisos para permitir el lanzamiento del juego. \n\n" +
    "Puede restaurar los permisos de la app desde el menú de ajustes de su dispositivo en cualquier momento.",
	
	// Portuguese
	"Esta aplicação requer certas permissões para acessar seu dispositivo. " +
    "Estas são necessárias para operação do jogo, segurança, e acesso de conta. " +
    "Por favor aceite estas permissões para permitir que o jogo abra. \n\n" +
    "Você pode resetar as permissões do app no menu de configurações do seu dispositivo a qualquer momento.",
	
	// Chinese
	"為了讀取該應用程式需要特定的權限。該權限是為了執行遊戲、安全性及讀取帳號。請在應用程式設定頁面允許該應用程式的所有權限。\n \n 如拒絕存取權限，之後可以到設備設定清單裡重新設定權限。",
	
	// Japanese
	"このアプリはデバイスにアクセスするため特定の権限を必要とします。この権限はアプリの動作、セキュリティー、アカウントにアクセスするために必要です。アプリケーションの設定ページでこのアプリに関する全権限を承認してください。\n \n 権限を許可しない場合でも、後で端末の設定画面から権限を再設定することができます。",
	
	// Korean
	"이 애플리케이션은 장치에 접근하기 위해 특정 권한이 필요합니다.이 권한은 게임 동작,보안 및 계정 접근을 위해 필요합니다.애플리케이션 설정 페이지에서 이 애플리케이션에 대한 모든 권한을 허용해주시기 바랍니다.\n \n 권한을 허용하지 않으시면,이후 디바이스 설정 메뉴에서 권한을 재설정할 수 있습니다.",
	
	// Russian
	"Это обращение требует определенных разрешений доступа к Вашему устройству. Они нужны для действий в игре, безопасности и доступа к аккаунту. Пожалуйста, примите эти разрешения, чтобы позволить игре начаться. \n\nВы можете сбросить разрешения приложения в настройках устройства в любое время.",
	
	// Turkish
	"Bu uygulama, cihazınıza erişmek için belirli izinlere gereksinim duyar. Bu izinler oyunun işleyişi, güvenlik ve hesaba erişim için gereklidir. Oyunun başlatılabilmesi için lütfen bu izinleri kabul edin. \n\nİzinleri cihazınızın ayarlar menüsünden her zaman ilk ayarlarına döndürebilirsiniz.",
	
	// Italian
	"Questa applicazione ha bisogno di certe autorizzazioni per accedere al tuo dispositivo. " +
	"Sono necessarie per il funzionamento del gioco, la sicurezza e l'accesso all'account. " +
	"Per lanciare il gioco, accetta le autorizzazioni. \n\nPuoi resettare i permessi delle app nel menù impostazioni del tuo dispositivo in ogni momento."
  };

  //===========================================================================================================================================
  // OK, EXIT, SETTINGS
  //===========================================================================================================================================
  // Text is in order as defined by Languages Enum =>
  // "English", "French", "Dutch", "SpanishLATM", "Portuguese", "Chinese", "Japanese", "Korean", "Russian", "Turkish", "Italian"
  private String[] m_okButtonText       = new String[]{ "OK", "D'accord", "OK", "De acuerdo", "OK", "同意", "許可", "허용", "OK", "Tamam", "OK" };
  private String[] m_exitButtonText     = new String[]{ "Exit", "Quitter", "Beenden", "Salir", "Sair", "退出", "終了", "나가기", "Выйти", "Çık", "Esci" };
  private String[] m_settingsButtonText = new String[]{ "Settings", "Paramètres", "Einstellungen", "Ajustes", "Configurações", "設定", "設定", "설정", "Настройки", "Ayarlar", "Impostazioni" };

  //===========================================================================================================================================
  // Class Vars
  //===========================================================================================================================================
  private          LauncherClass m_parentActivity;  // Launcher activity that owns this handler
  /**
   * Permissions this launch asks for at run time. It may be empty, in which case
   * CheckAndRequestPermissions starts the main activity without showing any dialog.
   */
  private          String[]      m_requiredPermissions;
  private          Languages     m_curLang = Languages.English;              // Default English
  /**
   * These three flags drive the phone permission flow. The first pass shows the rationale and then
   * the system request. A denial shows the declined popup with OK, and OK repeats the request once
   * with m_haveReshownPhonePermsRational set. Any further denial shows Settings and Exit instead.
   */
  private          boolean       m_haveShownPhonePermsRational = false;

  private          boolean       m_shouldReshowPhonePermsRational = false;   // Should we reshow phone permission rational
  private          boolean       m_haveReshownPhonePermsRational = false;    // Have we reshown the phone permission rational

  // =======================================================================================================================================
  // Initialization
  // =======================================================================================================================================
  public AndroidMPermsHandler(LauncherClass parent, boolean launchIsGoogle)
  {
    m_parentActivity = parent;

	// READ_PHONE_STATE is required only below Android 10 (Q) and only when launchIsGoogle is
	// false; otherwise nothing is required.
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !launchIsGoogle)
	{	  
		m_requiredPermissions = new String[] {Manifest.permission.READ_PHONE_STATE};
	}
    else
    {
      m_requiredPermissions = new String[] {};
    }
  }
  
  /**
   * Returns the required permissions that are still denied, in
   * m_requiredPermissions order, or an empty array when all are granted.
   */
  private String[] GetDeniedPermissions()
  {
    ArrayList<String> reqdPerms = new ArrayList<String>();
    
    for( int i = 0; i < m_requiredPermissions.length; i++ )
    {
        String curPerm = m_requiredPermissions[i];
        
        if( m_parentActivity.checkCallingOrSelfPermission(curPerm) == PackageManager.PERMISSION_DENIED )
        {
            reqdPerms.add(curPerm);
        }
    }
    
    if( reqdPerms.size() == 0 )
    {
      return new String[0];
    }

    String[] permsToReturn = new String[reqdPerms.size()];
    return reqdPerms.toArray( permsToReturn );
  }

  
  // ======================================================================================
  // Called to set the flag indicating that a rational has been displayed for this perm
  // if the flag is set for a already shown perm we return true. (really only here for
  // non phone/task perms but may be needed in the future.
  // ======================================================================================
  private boolean ShowPermissionRationalAndTripFlag( String perm )
  {
    // Returns false only on the first call for a phone-type permission, tripping
    // m_haveShownPhonePermsRational so the caller shows the rationale once. Later calls return
    // true. If ShowDeniedRational has armed m_shouldReshowPhonePermsRational, the call also
    // consumes that flag and sets m_haveReshownPhonePermsRational. That switches the next declined
    // popup to Settings and Exit. Any other permission returns false.
    boolean retStatement = false;
    
    switch( perm )
    {
      // In case we ever have other custom permission rationals, here they will go.
      case Manifest.permission.READ_PHONE_STATE:
      case Manifest.permission.GET_TASKS:
        retStatement = m_haveShownPhonePermsRational;
        if( !retStatement )
        {
          // Not yet reattempted (and also denied)
          m_haveShownPhonePermsRational = true;
        }
        else if(m_shouldReshowPhonePermsRational) // Else, we can re-display it next time.
        {
          // Both flags are true here, so the result stays true; this branch matters only for the
          // flag changes below.
          retStatement = this.m_shouldReshowPhonePermsRational;
          this.m_shouldReshowPhonePermsRational = false;
          this.m_haveReshownPhonePermsRational = true;
        }
      break;
    }
    
    return retStatement;
  }

  
  // ======================================================================================
  // Called to check and/or request all permissions that are not granted at run-time. 
  // ======================================================================================
  public void CheckAndRequestPermissions()
  {
    // getLanguage gives a lowercase ISO 639 code, compared case-insensitively. For example, "de"
    // sits at position 2 in m_langCodes, giving Languages.Dutch, whose texts are German. An
    // unmatched code keeps the previous m_curLang, which starts as English. The language is read
    // again on every call.
    String phoneLangString = Locale.getDefault().getLanguage();
    boolean foundMatch = false;
    int langCtr = 0;

    // Check for supported languages
    for(String curLangCode: m_langCodes)
    {
      if( curLangCode.equalsIgnoreCase(phoneLangString) )
      {
        foundMatch = true;
        break;
      }

      langCtr = langCtr + 1;
    }

    // Assign a language. We'll default to english if there isn't one.
    if( foundMatch ) m_curLang = Languages.values()[langCtr];

    // Get the list of un-enabled permissions
    String[] reqdPerms = GetDeniedPermissions();
    if( reqdPerms.length == 0 )
    {
      // All permissions enabled, start the main activity.
      m_parentActivity.StartMainActivity();
      // This return is required: falling through would read reqdPerms[0] of an empty array below.
      return;
    }
    else if( reqdPerms.length > 0 )
    {
      // Check to see if we need to show rationale (is phone permission and haven't shown it before)
      if( !ShowPermissionRationalAndTripFlag(reqdPerms[0]) )
      {
        // Only the first missing permission is handled per pass. The popup's OK button calls back
        // into this method, and that later pass reaches the system request below.
        ShowPermissionRational( m_curLang, reqdPerms[0] );
        return;
      }
    }   

    // The user has already seen the rational, so ask Android for the first
    // permission that is still missing.
    String[] permsToReRequest = new String[]{reqdPerms[0]}; // Re-request the first missing permission
    // Request code 0 with a single permission, so onRequestPermissionsResult only needs
    // grantResults[0].
    m_parentActivity.requestPermissions( permsToReRequest, 0 );
  }

  //================================================================================================================
  // Called on permissions denied to show the rational that is associated to the given perm.
  //================================================================================================================
  public void ShowDeniedRational()
  {
      // Shown after a system request is denied. Until the reshow has happened it offers OK, which
      // re-enters CheckAndRequestPermissions; after that it offers Settings and Exit.
      int langIndx = m_curLang.getValue();
      
      // now show the declined permissions rational
      String dialogMessage = m_declinedRational[langIndx];
      
      // Dialogs use the activity window's context so they attach to the launcher's window.
      Context mainContext = m_parentActivity.getWindow().getContext();
      AlertDialog.Builder alertDiag = new AlertDialog.Builder(mainContext, android.R.style.Theme_DeviceDefault_Dialog_Alert);

      alertDiag.setTitle(m_rationaleTitleText[langIndx]);
      alertDiag.setMessage(dialogMessage);

      if( m_haveReshownPhonePermsRational )
        {
            alertDiag.setPositiveButton(m_settingsButtonText[langIndx], m_settingsListener);
            alertDiag.setNegativeButton(m_exitButtonText[langIndx], m_exitListener);
        }
        else
        {
            alertDiag.setPositiveButton(m_okButtonText[langIndx], m_RationaleListener);
      }

      // The flow continues only through a button listener, so a Back dismissal would leave the
      // launcher with no next step.
      alertDiag.setCancelable(false);

      // show() returns before the user answers, so the reshow flag below is armed before any
      // button listener runs.
      alertDiag.create().show();

      // Allow the phone permission rational to be shown again next time around.
      if( m_haveShownPhonePermsRational ) m_shouldReshowPhonePermsRational = true;
  }

  // ======================================================================================
  // Helper Function to show the actual rational popup
  // ======================================================================================
  private void ShowPermissionRational( Languages lang, String perm )
  {
      // Get the properly formatted rational depending on the permission and
      // Initialize the dialog for newer android sdks.
      String dialogMessage = DetermineRationalMessage( lang, perm );

      Context mainContext = m_parentActivity.getWindow().getContext();
      AlertDialog.Builder alertDiag = new AlertDialog.Builder(mainContext, android.R.style.Theme_DeviceDefault_Dialog_Alert);

      alertDiag.setTitle(m_rationaleTitleText[lang.getValue()]);
      alertDiag.setMessage(dialogMessage);
      // OK re-enters CheckAndRequestPermissions. The rationale flag is already tripped by then, so
      // that pass makes the system request.
      alertDiag.setPositiveButton(m_okButtonText[lang.getValue()], m_welcomeMessageListener);
      alertDiag.setCancelable(false);
      alertDiag.create().show();
  }


  // ======================================================================================
  // Returns the appropriate rational message depending on the permission.
  // ======================================================================================
  private String DetermineRationalMessage( Languages lang, String permission )
  {
      // A permission without a case below gets this empty message.
      String retStatement = "";
      switch(permission)
      {
          // In case we ever have other custom permission rationals, here they will go.
          case Manifest.permission.READ_PHONE_STATE:
          // GET_TASKS shares the phone text here, and it shares the phone flags in
          // ShowPermissionRationalAndTripFlag.
          case Manifest.permission.GET_TASKS:
          {
              retStatement = m_phoneRational[lang.getValue()];
          }
          break;
      }

      return retStatement;
  }

  // ======================================================================================
  // Helper function to open settings
  // ======================================================================================
  private void OpenSettings() 
  { 
    Intent intent = new Intent();
    // Opens this app's own details page, addressed by a "package" URI carrying the package name.
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", m_parentActivity.getPackageName(), null);
    intent.setData(uri);
    // Started for result so that returning from settings reaches onActivityResult with
    // SETTINGS_RESULT and the permissions are checked again.
    m_parentActivity.startActivityForResult(intent, SETTINGS_RESULT);
  }

  // ======================================================================================
  // Listener for our dialog box. When the user presses okay, fire off to re-attempt the
  // given permission they rejected.
  // ======================================================================================
  // Re-Request Permissions
  private DialogInterface.OnClickListener m_RationaleListener  =
    new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick( DialogInterface dialog, int which )
        {
            // User clicked OK Button, re-prompt permissions.
            Log.d( "UNITY_PERMISSIONS", "Rationale Clicked");
            Log.d( "UNITY_PERMISSIONS", "Re-requesting permissions");
            CheckAndRequestPermissions();
        }
    };
    
  // Exit App 
  private DialogInterface.OnClickListener m_exitListener  =
    new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick( DialogInterface dialog, int which )
        {
          // User clicked Exit Button, close the app.
            Log.d( "UNITY_PERMISSIONS", "Rationale Clicked");
            Log.d( "UNITY_PERMISSIONS", "Exiting the app");
            // Ends the process at once. Apart from granting the permission, this is the only way
            // out of the Settings and Exit popup.
            System.exit(0);
        }
    };
    
  // Go To Settings 
  private DialogInterface.OnClickListener m_settingsListener  =
    new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick( DialogInterface dialog, int which )
        {
            // User clicked Settings Button, open the app settings.
            Log.d("UNITY_PERMISSIONS", "Rationale Clicked");
            Log.d("UNITY_PERMISSIONS", "Going to App Settings");
            OpenSettings();
        }
    };
    
  // User ackd welcome, request permissions.
  private DialogInterface.OnClickListener m_welcomeMessageListener =
          new DialogInterface.OnClickListener()
          {
              @Override
              public void onClick( DialogInterface dialog, int which )
              {
                  CheckAndRequestPermissions();
              }
          };
}
