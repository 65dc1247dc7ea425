package com.selnoto.emu.freends.ui;

/**
 * Help 액티비티의 handleBack()을 실행하는 ActionCallback 구현입니다.
 */
class HelpCallback implements ActionCallback {

   /** Help 액티비티 참조. */
   final Help help
      ;

   /**
    * Keeps the Help instance whose back handling invoke() triggers.
    */
   HelpCallback (Help help) {
      this.help = help;
   }

   /** Help의 handleBack() 메서드를 호출합니다. */
   @Override
   public void invoke () {
      Help.goBack(this.help);
   }
}
